// Stand-in for netscape.util.Vector of Netscape IFC, which no package registry serves.
// It holds only the members this project calls and hands its work to java.util.Vector.
package netscape.util;

public class Vector
{
	private final java.util.Vector items;

	public Vector()
	{
		items = new java.util.Vector();
	}

	public Vector(int capacity)
	{
		items = new java.util.Vector(capacity);
	}

	public void addElement(Object item) { items.addElement(item); }

	public Object elementAt(int index) { return items.elementAt(index); }

	public int size() { return items.size(); }

	public boolean isEmpty() { return items.isEmpty(); }

	public String toString() { return items.toString(); }
}
