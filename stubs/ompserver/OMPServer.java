// Stand-in for the FamilyNet OMP server, which is not to be had. It keeps the items it is sent
// in memory and answers each request from them: one request per connection, answered with
// STATUS (0, or NOT_SERVED where it cannot serve the request) and the reply aggregate, which
// carries the tag of the request's aggregate.
package ompserver;

import binary.message.Aggregate;
import binary.message.Element;
import binary.message.Message;
import binary.message.TagTypes;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

public class OMPServer implements Runnable
{
	public static final int NOT_SERVED = 404;

	/** A stored aggregate: its elements, and the track ids of the aggregates nested in it. */
	private static class Item
	{
		final String tag;
		final List<Element> fields = new ArrayList<>();
		final List<Integer> kids = new ArrayList<>();

		Item(String tag) { this.tag = tag; }
	}

	private final ServerSocket listener;
	private final Map<Integer, Item> items = new TreeMap<>();
	private int lastTrackID;

	/** Listens on that port of this machine; port 0 takes a free one. */
	public OMPServer(int port) throws IOException
	{
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() { return listener.getLocalPort(); }

	public static void main(String[] args) throws IOException
	{
		OMPServer server = new OMPServer(Integer.parseInt(args[0]));
		System.out.println("OMP server stand-in listening on port " + server.getPort());
		server.run();
	}

	public void run()
	{
		while (!listener.isClosed()) {
			try (Socket connection = listener.accept()) {
				OutputStream out = new BufferedOutputStream(connection.getOutputStream());
				answer(Message.read(connection.getInputStream())).send(out);
				out.flush();
			} catch (IOException | RuntimeException e) {
				System.err.println("OMP server stand-in: " + e);
			}
		}
	}

	Message answer(Message request)
	{
		Aggregate asked = null;
		for (TagTypes t = request.getChild(); asked == null && t != null; t = t.getNext())
			if (t.isAggregate()) asked = (Aggregate) t;
		Aggregate body = new Aggregate(asked.getTag());
		int status = 0;
		try {
			switch (asked.get("ACTION").getInt()) {
				case 1:
					Item added = items.get(add(asked));
					// savePage sends the page's author as the message's MEMID, beside the PAGE
					if (added.tag.equals("PAGE")) added.fields.add(request.get("MEMID"));
					render(added, body);
					break;
				case 2: render(modify(asked), body); break;
				case 3: delete(asked.get("TRACKID").getInt()); body.add(asked.get("TRACKID")); break;
				default:
					if (asked.getTag().equals("BLTBOARD")) board(asked, body);
					else render(stored(asked.get("TRACKID").getInt()), body);
			}
		} catch (RuntimeException e) {
			status = NOT_SERVED;
			body = new Aggregate(asked.getTag());
			body.add(new Element("ERROR", String.valueOf(e)));
		}
		Message reply = new Message("OMP");
		reply.add(new Element("STATUS", String.valueOf(status)));
		reply.add(body);
		return reply;
	}

	private Item stored(int trackID)
	{
		Item item = items.get(trackID);
		if (item == null) throw new NoSuchElementException("No item with TRACKID " + trackID);
		return item;
	}

	/** Stores the aggregate and all nested in it, each under a new TRACKID, and returns its id. */
	private int add(Aggregate aggregate)
	{
		int trackID = ++lastTrackID;
		Item item = new Item(aggregate.getTag());
		item.fields.add(new Element("TRACKID", String.valueOf(trackID)));
		items.put(trackID, item);
		for (TagTypes t = aggregate.getChild(); t != null; t = t.getNext()) {
			if (t.isAggregate()) item.kids.add(add((Aggregate) t));
			else if (!((Element) t).getElementTag().equals("TRACKID")) item.fields.add((Element) t);
		}
		Element data = aggregate.get("BINDATA");
		if (item.tag.equals("BINMEDIA") && data != null)
			item.fields.add(new Element("LENGTH", String.valueOf(data.getBinaryData().length)));
		Element parent = aggregate.get("PARENTTRACKID");
		if (parent != null && items.containsKey(parent.getInt()))
			items.get(parent.getInt()).kids.add(trackID);
		Element bulletin = aggregate.get("BLTID");
		if (item.tag.equals("PAGE") && bulletin != null && items.containsKey(bulletin.getInt()))
			items.get(bulletin.getInt()).fields.add(new Element("PAGE", "(" + trackID + ")"));
		return trackID;
	}

	/** The elements sent replace the stored ones of the same tag; nested aggregates are modified or added. */
	private Item modify(Aggregate aggregate)
	{
		Item item = stored(aggregate.get("TRACKID").getInt());
		Set<String> sent = new HashSet<>();
		for (TagTypes t = aggregate.getChild(); t != null; t = t.getNext())
			if (t.isElement()) sent.add(((Element) t).getElementTag());
		item.fields.removeIf(field -> sent.contains(field.getElementTag()));
		for (TagTypes t = aggregate.getChild(); t != null; t = t.getNext()) {
			if (t.isElement()) item.fields.add((Element) t);
			else if (((Aggregate) t).get("TRACKID") != null) modify((Aggregate) t);
			else item.kids.add(add((Aggregate) t));
		}
		return item;
	}

	private void delete(int trackID)
	{
		stored(trackID);
		items.remove(trackID);
		for (Item item : items.values()) item.kids.remove(Integer.valueOf(trackID));
	}

	/** One BULLETINALIAS aggregate per stored bulletin; with none, the request's GROUPID. */
	private void board(Aggregate asked, Aggregate body)
	{
		for (Item item : items.values()) {
			if (item.tag.equals("BULLETINALIAS")) {
				Aggregate alias = new Aggregate(item.tag);
				render(item, alias);
				body.add(alias);
			}
		}
		if (body.isEmpty()) body.add(asked.get("GROUPID"));
	}

	/** Writes the item's elements, then its nested aggregates, into out. */
	private void render(Item item, Aggregate out)
	{
		for (Element field : item.fields) out.add(field);
		for (int kid : item.kids) {
			Aggregate nested = new Aggregate(items.get(kid).tag);
			render(items.get(kid), nested);
			out.add(nested);
		}
	}
}
