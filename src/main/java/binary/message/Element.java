package binary.message;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * A tagged value. Text is held as UTF-8 bytes; a list travels as text such as "(1 2 3)", and a
 * rectangle as the list "(x y width height)". On the wire it is the line "TAG LENGTH:DATA", with
 * LENGTH the byte count of DATA, so binary data comes back byte for byte.
 */
public class Element extends TagTypes
{
	private String tag;
	private byte[] data = new byte[0];

	public Element()
	{
	}

	public Element(String tag, String data)
	{
		this(tag, data.getBytes(StandardCharsets.UTF_8));
	}

	public Element(String tag, byte[] data, int length)
	{
		this(tag, Arrays.copyOf(data, length));
	}

	public Element(String tag, Rectangle rect)
	{
		this(tag, list(List.of(rect.x, rect.y, rect.width, rect.height)));
	}

	private Element(String tag, byte[] data)
	{
		this.tag = tag;
		this.data = data;
	}

	private static String list(Collection<?> items)
	{
		return items.stream().map(String::valueOf).collect(Collectors.joining(" ", "(", ")"));
	}

	public void setElementData(String tag, Vector items)
	{
		this.tag = tag;
		this.data = list(items).getBytes(StandardCharsets.UTF_8);
	}

	public int getTagType() { return ELEMENT; }

	public String getElementTag() { return tag; }

	public String getElementData() { return new String(data, StandardCharsets.UTF_8); }

	public byte[] getBinaryData() { return data; }

	public int getInt() { return Integer.parseInt(getElementData().trim()); }

	/** The list as Integers, or null where the data is no list of numbers. */
	public Vector getVector()
	{
		String text = getElementData().trim();
		if (!text.startsWith("(") || !text.endsWith(")")) return null;
		Vector items = new Vector();
		try {
			for (String item : text.substring(1, text.length() - 1).trim().split("\\s+"))
				if (!item.isEmpty()) items.addElement(Integer.valueOf(item));
		} catch (NumberFormatException e) {
			return null;
		}
		return items;
	}

	public Rectangle getRectangle()
	{
		Vector v = getVector();
		return new Rectangle((Integer) v.get(0), (Integer) v.get(1), (Integer) v.get(2), (Integer) v.get(3));
	}

	void send(OutputStream out) throws IOException
	{
		out.write((tag + " " + data.length + ":").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write('\n');
	}
}
