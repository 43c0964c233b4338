// Stand-in for netscape.application.Rect of Netscape IFC, which no package registry serves.
// It holds only the members this project calls.
package netscape.application;

public class Rect
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect()
	{
	}

	public Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
