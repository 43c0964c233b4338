package binary.message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A node of an OMP message tree: an Element or an Aggregate, linked to its next sibling.
 */
public abstract class TagTypes
{
	public static final int ELEMENT = 1;
	public static final int AGGREGATE = 2;

	TagTypes next;

	public abstract int getTagType();

	abstract void send(OutputStream out) throws IOException;

	public boolean isAggregate() { return getTagType() == AGGREGATE; }

	public boolean isElement() { return getTagType() == ELEMENT; }

	public boolean isUnknown() { return !isAggregate() && !isElement(); }

	/** The first child, or null for an element. */
	public TagTypes getChild() { return null; }

	public TagTypes getNext() { return next; }
}
