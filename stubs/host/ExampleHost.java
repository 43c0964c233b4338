// Stand-in for the FamilyNet client that loads the OMP service: the shortest host that sets the
// service up and calls it. It saves a bulletin with a thumbnail and a page with a text item to it,
// fetches the bulletin board and gets the page by its id, printing each reply. The OMP server is
// at the settings omp.host and omp.port, as ConnectionManager reads them.
package host;

import binary.OMPService.OMPService;
import binary.exceptions.BinLabException;
import binary.familynet.Bulletin;
import binary.familynet.BulletinBoard;
import binary.familynet.MediaItem;
import binary.familynet.Member;
import binary.familynet.Page;
import binary.fsi.Cache;
import binary.fsi.FSIReceiver;
import binary.fsi.ServiceRegistry;

import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import netscape.application.Picture;
import netscape.application.Rect;

public class ExampleHost
{
	public static void main(String[] args) throws Exception
	{
		int member = 1;
		Cache cache = new Cache(Files.createTempDirectory("familynet-cache").toFile());
		OMPService service = new OMPService();
		service.setRegistry(new ServiceRegistry(cache, new Member(member), 1));
		LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
		FSIReceiver receiver = (messageID, text, result) -> {
			System.out.println(messageID + " " + text + ": " + describe(result));
			replies.add(result);
		};

		Bulletin bulletin = new Bulletin();
		bulletin.setAuthorID(member);
		bulletin.setBulletinTitle("Family news");
		bulletin.setBulletinThumbNail(new Picture(new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF}, 2, 2, 0, 2));
		service.writeData(1, bulletin, member, receiver);
		Bulletin saved = (Bulletin) replies.poll(10, TimeUnit.SECONDS);

		Page page = new Page();
		page.setAuthorID(member);
		page.setBulletinOwnerID(saved.getTrackID());
		MediaItem text = new MediaItem();
		text.setType(4);
		text.setBoundingRect(new Rect(10, 10, 300, 40));
		text.setData("{\\rtf1 Hello from the family}".getBytes());
		page.addMediaItem(text);
		service.writeData(2, page, member, receiver);
		Page savedPage = (Page) replies.poll(10, TimeUnit.SECONDS);

		service.getDataOfType(3, member, BulletinBoard.class, receiver);
		replies.poll(10, TimeUnit.SECONDS);

		service.getItemByID(4, Integer.valueOf(savedPage.getPageID()), new Page(), member, receiver);
		replies.poll(10, TimeUnit.SECONDS);
	}

	private static String describe(Object result)
	{
		if (result instanceof Bulletin) {
			Bulletin bulletin = (Bulletin) result;
			return "bulletin " + bulletin.getTrackID() + " \"" + bulletin.getBulletinTitle() + "\"";
		}
		if (result instanceof BulletinBoard) {
			BulletinBoard board = (BulletinBoard) result;
			StringBuilder text = new StringBuilder("board of " + board.getNumBulletins());
			for (int i = 0; i < board.getNumBulletins(); i++) text.append("; ").append(describe(board.getBulletin(i)));
			return text.toString();
		}
		if (result instanceof Page) {
			Page page = (Page) result;
			StringBuilder text = new StringBuilder("page " + page.getPageID() + " with items");
			for (int i = 0; i < page.getMediaItems().size(); i++) {
				MediaItem item = (MediaItem) page.getMediaItems().elementAt(i);
				text.append(" ").append(item.getMediaItemId()).append(" (type ").append(item.getType()).append(")");
			}
			return text.toString();
		}
		if (result instanceof BinLabException) return "error code " + ((BinLabException) result).getErrorCode();
		return String.valueOf(result);
	}
}
