/*
 * Rebuilds the tree that Aggregate.send writes. read takes the header line as the root tag, then
 * readChildren recursively reads elements and nested aggregates up to each closing bracket line.
 * An end of stream before any delimiter stops the read with EOFException.
 */
package binary.message;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The root aggregate of an OMP request or reply, and the reader of its wire form.
 */
public class Message extends Aggregate
{
	public Message()
	{
		this("OMP");
	}

	public Message(String tag)
	{
		super(tag);
	}

	/** Reads one message, as Aggregate.send wrote it. */
	public static Message read(InputStream in) throws IOException
	{
		String head = readUntil(in, '\n');
		if (!head.startsWith("[")) throw new IOException("Not an OMP message: " + head);
		Message message = new Message(head.substring(1));
		readChildren(in, message);
		return message;
	}

	private static void readChildren(InputStream in, Aggregate parent) throws IOException
	{
		// The first byte of each child decides its kind: '[' opens an aggregate, ']' closes this
		// one, and any other byte begins an element tag.
		for (int c = in.read(); c != ']'; c = in.read()) {
			if (c == -1) throw new EOFException("OMP message ends early");
			if (c == '[') {
				Aggregate aggregate = new Aggregate(readUntil(in, '\n'));
				readChildren(in, aggregate);
				parent.add(aggregate);
			} else {
				String tag = (char) c + readUntil(in, ' ');
				int length = Integer.parseInt(readUntil(in, ':'));
				// Exactly LENGTH bytes are taken, so data may hold newlines or brackets: 'BINDATA
				// 3:a]b' yields the bytes a, ], b.
				byte[] data = in.readNBytes(length);
				if (data.length < length) throw new EOFException("OMP message ends early");
				readUntil(in, '\n');
				parent.add(new Element(tag, data, length));
			}
		}
		readUntil(in, '\n');
	}

	private static String readUntil(InputStream in, char end) throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int c = in.read(); c != end; c = in.read()) {
			if (c == -1) throw new EOFException("OMP message ends early");
			text.write(c);
		}
		return text.toString(StandardCharsets.UTF_8);
	}
}
