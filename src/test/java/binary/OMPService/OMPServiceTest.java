/*
 * Drives OMPService end to end against an OMPServer on loopback. Each result reaches the receiver
 * lambda, which queues it for the test thread to take with heard in the order the notifications
 * arrive. The server is started once for the class and its port published through omp.port; tests
 * that point omp.port elsewhere restore it in finally. Each test gets a fresh cache folder and a
 * registry for member 7 in group 3, while the server is shared by all tests.
 */
package binary.OMPService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import binary.DBConnect.ConnectionManager;
import binary.DBConnect.DBConnect;
import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.familynet.Bulletin;
import binary.familynet.BulletinBoard;
import binary.familynet.Comment;
import binary.familynet.CommentItem;
import binary.familynet.MediaItem;
import binary.familynet.Member;
import binary.familynet.Page;
import binary.fsi.Cache;
import binary.fsi.FSICannotProcessException;
import binary.fsi.FSIReceiver;
import binary.fsi.NotSupportedException;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.Message;
import binary.message.TagTypes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import netscape.application.Picture;
import netscape.application.Rect;

import ompserver.OMPServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the OMP service, as a host calls them, against the OMP server stand-in on loopback.
 */
public class OMPServiceTest
{
	/**
	 * Used as the member, as the author of every item and as the requestID passed to each call.
	 */
	private static final int MEMBER = 7;
	/**
	 * Four pixels make the 2x2 pictures that assertPixels compares against.
	 */
	private static final int[] PIXELS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
	private static OMPServer server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled on whichever thread notifies and drained by the test thread; poll lets a test wait
	 * for a reply that comes later.
	 */
	private final LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
	private final FSIReceiver receiver = (messageID, text, result) -> heard.add(new Object[] {messageID, text, result});
	private Cache cache;
	private ServiceRegistry registry;
	private OMPService service;

	@BeforeClass
	public static void startServer() throws IOException
	{
		server = new OMPServer(0);
		Thread thread = new Thread(server);
		// A daemon thread lets the JVM exit while the server is still accepting.
		thread.setDaemon(true);
		thread.start();
		// ConnectionManager.connect reads omp.port on every connect, so requests reach this
		// server.
		System.setProperty("omp.port", String.valueOf(server.getPort()));
	}

	@Before
	public void setUp() throws IOException
	{
		// A new folder per test, so isCached sees only the pictures this test stored.
		cache = new Cache(folder.newFolder());
		// Group 3 is the GROUPID that fetchesTheBulletinBoard expects in a board request.
		registry = new ServiceRegistry(cache, new Member(MEMBER), 3);
		service = serviceWith(registry);
	}

	private static OMPService serviceWith(ServiceRegistry registry)
	{
		OMPService service = new OMPService();
		service.setRegistry(registry);
		return service;
	}

	/** Waits for the notification under messageID and returns what it carries. */
	private Object heard(int messageID, String text) throws InterruptedException
	{
		// poll returns null after ten seconds, so a missing notification fails the test instead of
		// hanging it.
		Object[] notification = heard.poll(10, TimeUnit.SECONDS);
		assertNotNull("no notification for " + messageID, notification);
		// Only the next notification is checked, so requests must be answered in the order the
		// test waits for them.
		assertEquals(messageID, notification[0]);
		assertEquals(text, notification[1]);
		return notification[2];
	}

	private Object reply(int messageID) throws InterruptedException
	{
		return heard(messageID, "OMP request complete");
	}

	private static void assertPixels(Object picture)
	{
		BufferedImage image = ((Picture) picture).getImage();
		// Reads back the 2x2 area from the top-left corner, with scan width 2.
		assertArrayEquals(PIXELS, image.getRGB(0, 0, 2, 2, null, 0, 2));
	}

	private Bulletin saveNewBulletin(String title) throws Exception
	{
		Bulletin bulletin = new Bulletin();
		bulletin.setAuthorID(MEMBER);
		bulletin.setBulletinTitle(title);
		// The thumbnail is saved with the bulletin and gets its own track id.
		bulletin.setBulletinThumbNail(new Picture(PIXELS, 2, 2, 0, 2));
		// Saves under messageID 1, whose reply is the stored Bulletin.
		service.writeData(1, bulletin, MEMBER, receiver);
		return (Bulletin) reply(1);
	}

	private static MediaItem textItem(int type, String text)
	{
		MediaItem item = new MediaItem();
		item.setType(type);
		item.setTextFont("Times");
		item.setTextSize(12);
		item.setBoundingRect(new Rect(5, 5, 100, 20));
		// Uses the default charset; the test texts are plain ASCII, so the bytes match the
		// getBytes calls in the assertions.
		item.setData(text.getBytes());
		return item;
	}

	private static Comment comment(String text)
	{
		Comment comment = new Comment();
		comment.setMember(new Member(MEMBER));
		comment.setString(text);
		return comment;
	}

	/** A new page of a new bulletin: text, title, a slide show of one picture, a comment block. */
	private Page newPage() throws Exception
	{
		Page page = new Page();
		page.setAuthorID(MEMBER);
		// The bulletin is saved first so the page carries its owner's track id; this consumes the
		// notification for messageID 1.
		page.setBulletinOwnerID(saveNewBulletin("Holidays").getTrackID());
		page.addMediaItem(textItem(4, "{\\rtf1 We went to the sea}"));
		page.addMediaItem(textItem(6, "Summer"));
		MediaItem slides = new MediaItem();
		slides.setType(2);
		slides.addNewImage(new Picture(PIXELS, 2, 2, 0, 2));
		page.addMediaItem(slides);
		CommentItem comments = new CommentItem(new Rect(0, 300, 200, 100));
		comments.addNewMediaData(comment("Lovely!"));
		page.addMediaItem(comments);
		return page;
	}

	private Page saveNewPage() throws Exception
	{
		service.writeData(2, newPage(), MEMBER, receiver);
		return (Page) reply(2);
	}

	private Page getPage(int messageID, int pageID) throws Exception
	{
		service.getItemByID(messageID, Integer.valueOf(pageID), new Page(), MEMBER, receiver);
		return (Page) reply(messageID);
	}

	private static MediaItem itemOfType(Page page, int type)
	{
		for (int i = 0; i < page.getMediaItems().size(); i++) {
			MediaItem item = (MediaItem) page.getMediaItems().elementAt(i);
			if (item.getType() == type) return item;
		}
		throw new AssertionError("no item of type " + type);
	}

	/** Runs the requests with nothing listening at the server's port. */
	private static void withNoServer(ThrowingRunnable requests) throws Throwable
	{
		// Binding a port and closing it at once leaves a loopback port with nothing listening, so
		// each connection there is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("omp.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			requests.run();
		} finally {
			// Restored even when an assertion fails, so later tests still reach the server.
			System.setProperty("omp.port", String.valueOf(server.getPort()));
		}
	}

	@Test
	public void fetchesTheBulletinBoard() throws Exception
	{
		int trackID = saveNewBulletin("Reunion").getTrackID();

		service.getDataOfType(3, MEMBER, BulletinBoard.class, receiver);

		BulletinBoard board = (BulletinBoard) reply(3);
		Bulletin found = null;
		// The board may also hold bulletins saved by earlier tests on the shared server, so the
		// one just saved is found by track id.
		for (int i = 0; i < board.getNumBulletins(); i++)
			if (board.getBulletin(i).getTrackID() == trackID) found = board.getBulletin(i);
		assertEquals("Reunion", found.getBulletinTitle());
		assertEquals(MEMBER, found.getAuthorID());
		assertPixels(found.getBulletinThumbNail());

		// This socket takes the next request in the server's place, so the request itself can be
		// read.
		try (ServerSocket capture = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after ten seconds instead of blocking the test.
			capture.setSoTimeout(10000);
			System.setProperty("omp.port", String.valueOf(capture.getLocalPort()));
			service.getDataOfType(27, MEMBER, BulletinBoard.class, receiver);
			try (Socket connection = capture.accept()) {
				// The third child of the request's root is the aggregate checked for GROUPID.
				TagTypes asked = Message.read(connection.getInputStream()).getChild().getNext().getNext();
				assertEquals("the current group's board", 3, ((Aggregate) asked).get("GROUPID").getInt());
			}
		} finally {
			System.setProperty("omp.port", String.valueOf(server.getPort()));
		}
		// The connection closes with no reply, so request 27 ends as an error.
		heard(27, "error");
	}

	@Test
	public void savesANewBulletinAsAnAddAndAnExistingOneAsAModify() throws Exception
	{
		Bulletin saved = saveNewBulletin("Reunion");
		assertTrue(saved.getTrackID() > 0);
		assertEquals("Reunion", saved.getBulletinTitle());
		assertPixels(saved.getBulletinThumbNail());
		assertTrue(saved.getBulletinThumbNail().getTrackID() > saved.getTrackID());

		// The bulletin now has a track id, so writing it again is a modify.
		saved.setBulletinTitle("Reunion 2027");
		service.writeData(4, saved, MEMBER, receiver);
		assertEquals(1000006, reply(4));

		// Builds the request directly: getBulletin is invoked on the builder by reflection with
		// the member and the bulletin's track id, and OMPCallback parses the reply.
		ConnectionManager.connectionManager().requestConnection(new DBConnect(MEMBER, new RequestMsgBuilder(),
			RequestMsgBuilder.class.getMethod("getBulletin", int.class, int.class),
			new Object[] {MEMBER, saved.getTrackID()}, 5, new OMPCallback(5, receiver, registry)));
		assertEquals("Reunion 2027", ((Bulletin) reply(5)).getBulletinTitle());
		assertFalse("finishWriting runs once the save is processed", saved.getDirty());
	}

	@Test
	public void savesAPageWithItsMediaItems() throws Exception
	{
		Page page = newPage();
		service.writeData(2, page, MEMBER, receiver);
		Page saved = (Page) reply(2);

		assertTrue(saved.getPageID() > 0);
		// Text, title, slide show and comment block all come back.
		assertEquals(4, saved.getMediaItems().size());
		MediaItem text = itemOfType(saved, 4);
		assertTrue(text.getMediaItemId() > 0);
		assertArrayEquals("{\\rtf1 We went to the sea}".getBytes(), text.getData());
		assertEquals(12, text.getMediaTextSize());
		assertArrayEquals("Summer".getBytes(), itemOfType(saved, 6).getData());
		Picture slide = (Picture) itemOfType(saved, 2).getSlideShow().elementAt(0);
		assertPixels(slide);
		// The slide's picture is cached in this test's folder as it is saved.
		assertTrue(cache.isCached(slide.getTrackID()));
		Comment comment = (Comment) itemOfType(saved, 5).getMediaData().elementAt(0);
		assertEquals("Lovely!", comment.getString());
		assertEquals(MEMBER, comment.getMemID());
		assertTrue(comment.getTrackID() > 0);

		Page got = getPage(6, saved.getPageID());
		assertEquals(page.getBulletinOwnerID(), got.getBulletinOwnerID());
		assertEquals(MEMBER, got.getAuthorID());
		// A page fetched back has a track id, so saving it again is a modify and keeps its page
		// id.
		got.setPageNum(1);
		service.writeData(25, got, MEMBER, receiver);
		Page modified = (Page) reply(25);
		assertEquals(saved.getPageID(), modified.getPageID());
		assertEquals(1, modified.getPageNum());
		assertEquals(4, modified.getMediaItems().size());
		assertEquals(1, getPage(26, saved.getPageID()).getPageNum());

		// The fetched page's slide show, whose one picture came from the server, gains a new
		// picture with no track id yet.
		MediaItem slides = itemOfType(got, 2);
		slides.addNewImage(new Picture(PIXELS, 2, 2, 0, 2));
		Aggregate changed = new RequestMsgBuilder().createMediaItemAgg(slides, RequestMsgBuilder.ACTION_MODIFY);
		// The pictures are the siblings after REGION; the one there has track id 0, and nothing
		// follows it.
		TagTypes sent = changed.get("REGION").getNext();
		assertEquals("only the dirty picture is sent", 0, ((Aggregate) sent).get("TRACKID").getInt());
		assertEquals(null, sent.getNext());
	}

	@Test
	public void savesACommentIntoItsCommentBlock() throws Exception
	{
		Page saved = saveNewPage();
		CommentItem block = (CommentItem) itemOfType(saved, 5);
		Comment comment = comment("See you soon");
		// addNewMediaData makes the block the comment's parent before the comment is saved on its
		// own.
		block.addNewMediaData(comment);

		service.writeData(7, comment, MEMBER, receiver);

		assertEquals(1000007, reply(7));
		MediaItem stored = itemOfType(getPage(8, saved.getPageID()), 5);
		// The new comment is stored second, after the one the page was built with.
		assertEquals("See you soon", ((Comment) stored.getMediaData().elementAt(1)).getString());
	}

	@Test
	public void savesATextItemAndATitleItem() throws Exception
	{
		Page saved = saveNewPage();
		MediaItem text = itemOfType(saved, 4);
		text.setData("{\\rtf1 Back home}".getBytes());
		MediaItem title = itemOfType(saved, 6);

		service.writeData(9, text, MEMBER, receiver);
		service.writeData(10, title, MEMBER, receiver);

		// Each item save replies with that item's track id, and the two writes are answered in
		// order.
		assertEquals(text.getTrackID(), reply(9));
		assertEquals(title.getTrackID(), reply(10));
		assertArrayEquals("{\\rtf1 Back home}".getBytes(), itemOfType(getPage(11, saved.getPageID()), 4).getData());
	}

	@Test
	public void anItemTheServerNeverStoredCannotBeModified() throws Exception
	{
		// A text item with track id 0 and no parent page.
		service.writeData(12, textItem(4, "never saved"), MEMBER, receiver);

		assertEquals(OMPServer.NOT_SERVED, ((BinLabException) reply(12)).getErrorCode());
	}

	@Test
	public void savesAPictureIntoItsSlideShow() throws Exception
	{
		Page saved = saveNewPage();
		Picture picture = new Picture(PIXELS, 2, 2, 0, 2);
		// Added to the slide show first, so the picture has a parent when it is written on its
		// own.
		itemOfType(saved, 2).addNewImage(picture);

		service.writeData(13, picture, MEMBER, receiver);

		Picture back = (Picture) reply(13);
		assertPixels(back);
		assertTrue(cache.isCached(back.getTrackID()));
		// The stored slide show now holds the original picture and this one.
		assertEquals(2, itemOfType(getPage(14, saved.getPageID()), 2).getSlideShow().size());
	}

	@Test
	public void getsAPageAPictureAndAnyOtherItemByID() throws Exception
	{
		Page saved = saveNewPage();
		assertEquals(4, getPage(15, saved.getPageID()).getMediaItems().size());

		int textID = itemOfType(saved, 4).getTrackID();
		service.getItemByID(16, Integer.valueOf(textID), new MediaItem(), MEMBER, receiver);
		assertEquals(textID, reply(16));

		int pictureID = ((Picture) itemOfType(saved, 2).getSlideShow().elementAt(0)).getTrackID();
		// A second service with an empty cache must fetch the picture from the server, and then
		// holds it in its own cache.
		Cache otherCache = new Cache(folder.newFolder());
		OMPService elsewhere = serviceWith(new ServiceRegistry(otherCache, new Member(MEMBER), 3));
		elsewhere.getItemByID(17, Integer.valueOf(pictureID), new Picture(), MEMBER, receiver);
		Picture fetched = (Picture) reply(17);
		assertPixels(fetched);
		assertEquals(pictureID, fetched.getTrackID());
		assertTrue(otherCache.isCached(pictureID));
	}

	@Test
	public void aCachedPictureIsServedWithNoServerRequest() throws Throwable
	{
		// Saving the page caches its slide's picture in this test's folder.
		int pictureID = ((Picture) itemOfType(saveNewPage(), 2).getSlideShow().elementAt(0)).getTrackID();

		// With no server listening, a reply can only come from the cache.
		withNoServer(() -> {
			service.getItemByID(18, Integer.valueOf(pictureID), new Picture(), MEMBER, receiver);
			Picture cached = (Picture) reply(18);
			assertPixels(cached);
			assertEquals(pictureID, cached.getTrackID());
		});
	}

	@Test
	public void aDeletedItemIsNoLongerServed() throws Exception
	{
		MediaItem text = itemOfType(saveNewPage(), 4);

		service.deleteData(19, text, MEMBER, receiver);
		// A delete replies with the track id of the item removed.
		assertEquals(text.getTrackID(), reply(19));

		service.getItemByID(20, Integer.valueOf(text.getTrackID()), new MediaItem(), MEMBER, receiver);
		assertEquals(OMPServer.NOT_SERVED, ((BinLabException) reply(20)).getErrorCode());
	}

	/**
	 * Builds a reply the way processData reads one: STATUS first, then the body aggregate.
	 */
	private static Message reply(int status, Aggregate body)
	{
		Message message = new Message("OMP");
		message.add(new Element("STATUS", String.valueOf(status)));
		message.add(body);
		return message;
	}

	private static Aggregate aggregate(String tag, Element element)
	{
		Aggregate aggregate = new Aggregate(tag);
		aggregate.add(element);
		return aggregate;
	}

	@Test(timeout = 10000)
	public void processesAReplyHandedIn() throws Exception
	{
		Element trackID = new Element("TRACKID", "5");
		// processData handles a reply handed in directly, with no connection.
		assertEquals(1000006, service.processData(reply(0, aggregate("BULLETINALIAS", trackID))));
		assertEquals(5, ((Page) service.processData(reply(0, aggregate("PAGE", trackID)))).getPageID());

		// A nonzero STATUS comes back as a BinLabException carrying that status as its code.
		assertEquals(12, ((BinLabException) service.processData(reply(12, aggregate("PAGE", trackID)))).getErrorCode());
		Aggregate withEmptyMedia = aggregate("PAGE", trackID);
		withEmptyMedia.add(new Aggregate("BINMEDIA"));
		// An empty BINMEDIA and a top tag no handler knows each give a BinLabException with its
		// own code.
		assertEquals(801, ((BinLabException) service.processData(reply(0, withEmptyMedia))).getErrorCode());
		assertEquals(802, ((BinLabException) service.processData(reply(0, aggregate("CALENDAR", trackID)))).getErrorCode());
		assertThrows(FSICannotProcessException.class, () -> service.processData("not a message"));

		// aggregates of tags the handlers do not know are walked past
		Aggregate alias = aggregate("BULLETINALIAS", new Element("TRACKID", "5"));
		alias.add(aggregate("GROUP", new Element("GROUPID", "3")));
		Aggregate board = new Aggregate("BLTBOARD");
		board.add(alias);
		board.add(aggregate("GROUP", new Element("GROUPID", "3")));
		board.add(aggregate("BULLETINALIAS", new Element("TRACKID", "6")));
		// Only the two BULLETINALIAS aggregates become bulletins; the GROUP among them is passed
		// over.
		assertEquals(2, ((BulletinBoard) service.processData(reply(0, board))).getNumBulletins());
		Aggregate comments = aggregate("COMMENTMEDIA", new Element("REGION", "(0 0 9 9)"));
		comments.add(new Element("TRACKID", "8"));
		comments.add(new Element("MEDIAREF", "5"));
		comments.add(aggregate("GROUP", new Element("GROUPID", "3")));
		comments.add(aggregate("COMMENT", new Element("BINDATA", "Hi")));
		Aggregate page = aggregate("PAGE", new Element("TRACKID", "7"));
		page.add(comments);
		// The comment block is found by its type 5 among the page's items, and the comment in it
		// keeps its BINDATA text.
		MediaItem block = itemOfType((Page) service.processData(reply(0, page)), 5);
		assertEquals("Hi", ((Comment) block.getMediaData().elementAt(0)).getString());
	}

	@Test
	public void dumpsEachReplyWhenSwitchedOn() throws Exception
	{
		// Dumps go to the working directory, named by messageID.
		File dump = new File("ReplyMsg21.txt");
		File unwritable = new File("ReplyMsg28.txt");
		// A directory under a dump's name makes opening that file for writing fail with
		// FileNotFoundException, which reaches the receiver as an error.
		unwritable.mkdir();
		Debug.DUMP_MESSAGES = true;
		try {
			Bulletin bulletin = new Bulletin();
			service.writeData(28, bulletin, MEMBER, receiver);
			assertTrue(heard(28, "error") instanceof FileNotFoundException);
			service.getDataOfType(21, MEMBER, BulletinBoard.class, receiver);
			reply(21);
			try (InputStream in = new FileInputStream(dump)) {
				Message dumped = Message.read(in);
				assertEquals(0, dumped.get("STATUS").getInt());
				assertEquals("BLTBOARD", ((Aggregate) dumped.getChild().getNext()).getTag());
			}
			assertFalse("finishWriting runs after a failed reply too", bulletin.getDirty());
		} finally {
			// DUMP_MESSAGES is a shared static, so it is switched off even when the test fails.
			Debug.DUMP_MESSAGES = false;
			dump.delete();
			unwritable.delete();
		}
	}

	@Test
	public void namesItselfAndRefusesTheSynchronousForms()
	{
		assertEquals("OMPService", service.getName());
		// getServiceTypes returns a Vector, which equals a List holding the same classes in the
		// same order.
		assertEquals(List.of(BulletinBoard.class, Page.class), service.getServiceTypes());
		assertThrows(NotSupportedException.class, () -> service.writeData(new Bulletin()));
		assertThrows(NotSupportedException.class, () -> service.updateData(new Bulletin(), MEMBER));
		assertThrows(NotSupportedException.class, () -> service.getDataOfType(22, Page.class));
		assertThrows(NotSupportedException.class, () -> service.getItemByID(22, 1));
		assertThrows(NotSupportedException.class, () -> service.deleteData(22, 1));
	}

	@Test
	public void failuresReachTheReceiverAsErrors() throws Throwable
	{
		withNoServer(() -> {
			service.getDataOfType(23, MEMBER, BulletinBoard.class, receiver);
			// A refused connection reaches the receiver as the ConnectException itself.
			assertTrue(heard(23, "error") instanceof ConnectException);
		});

		// A Picture with nothing in it fails as some RuntimeException, also reported as an error.
		service.writeData(24, new Picture(), MEMBER, receiver);
		assertTrue(heard(24, "error") instanceof RuntimeException);
	}
}
