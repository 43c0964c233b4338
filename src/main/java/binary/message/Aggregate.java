package binary.message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A tagged node holding elements and aggregates in order. On the wire it is the line "[TAG",
 * its children, and the line "]".
 */
public class Aggregate extends TagTypes
{
	private final String tag;
	private TagTypes child;
	private TagTypes last;

	public Aggregate(String tag)
	{
		this.tag = tag;
	}

	public String getTag() { return tag; }

	public int getTagType() { return AGGREGATE; }

	public TagTypes getChild() { return child; }

	public boolean isEmpty() { return child == null; }

	/** Appends a node after the children already held. */
	public void add(TagTypes node)
	{
		node.next = null;
		if (child == null) child = node; else last.next = node;
		last = node;
	}

	/** The first child Element with that tag, or null. */
	public Element get(String elementTag)
	{
		for (TagTypes t = child; t != null; t = t.next)
			if (t.isElement() && ((Element) t).getElementTag().equals(elementTag)) return (Element) t;
		return null;
	}

	public void send(OutputStream out) throws IOException
	{
		out.write(("[" + tag + "\n").getBytes(StandardCharsets.UTF_8));
		for (TagTypes t = child; t != null; t = t.next) t.send(out);
		out.write("]\n".getBytes(StandardCharsets.UTF_8));
	}
}
