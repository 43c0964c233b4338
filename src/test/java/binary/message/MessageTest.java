/*
 * Checks that a Message tree written with send and parsed back with read keeps its tags, sibling
 * order and values, including raw bytes, a vector and a rectangle; that element text not in
 * parenthesized list form yields no vector; and that input ending early throws IOException.
 */
package binary.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class MessageTest
{
	@Test
	public void aTreeComesBackTheSameAfterSendAndRead() throws IOException
	{
		// The bytes include newline, brackets, 0xFF, colon and space, so any framing that relied
		// on those characters would corrupt BINDATA.
		byte[] binary = {0, '\n', ']', '[', (byte) 0xFF, ':', ' '};
		Message message = new Message("OMP");
		message.add(new Element("MEMID", "7"));
		Aggregate page = new Aggregate("PAGE");
		Element access = new Element();
		access.setElementData("ACCESS", new Vector(List.of(3, 4)));
		page.add(access);
		Aggregate media = new Aggregate("BINMEDIA");
		media.add(new Element("BINDATA", binary, binary.length));
		media.add(new Element("REGION", new Rectangle(1, 2, 30, 40)));
		page.add(media);
		page.add(new Element("BLOCKEDMEMS", "()"));
		message.add(page);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.send(out);

		Message read = Message.read(new ByteArrayInputStream(out.toByteArray()));

		assertEquals("OMP", read.getTag());
		assertEquals(7, read.get("MEMID").getInt());
		// MEMID is the first child, so PAGE is reached as its next sibling.
		Aggregate readPage = (Aggregate) read.getChild().getNext();
		assertEquals("PAGE", readPage.getTag());
		assertEquals(List.of(3, 4), readPage.get("ACCESS").getVector());
		Aggregate readMedia = (Aggregate) readPage.getChild().getNext();
		assertArrayEquals(binary, readMedia.get("BINDATA").getBinaryData());
		assertEquals(new Rectangle(1, 2, 30, 40), readMedia.get("REGION").getRectangle());
		// BLOCKEDMEMS was added after BINMEDIA; "()" must read back as an empty list, and as the
		// last child it has no next.
		Element blocked = (Element) readMedia.getNext();
		assertEquals(List.of(), blocked.getVector());
		assertNull(blocked.getNext());
	}

	@Test
	public void dataThatIsNoListGivesNoVector()
	{
		assertNull(new Element("MAGNET", "home").getVector());
		assertNull(new Element("ACCESS", " ").getVector());
		assertNull(new Element("ACCESS", "(1 x)").getVector());
	}

	@Test(expected = IOException.class)
	public void aCutOffMessageIsAnError() throws IOException
	{
		// BINDATA declares 10 bytes, but only three follow.
		Message.read(new ByteArrayInputStream("[OMP\nBINDATA 10:abc".getBytes()));
	}
}
