/*
 * Round-trips pictures through both packers. Each packed array goes into a BINMEDIA aggregate and
 * back through RepThumbnailHandler or RepBitmapHandler. The size, pixels and track id must come
 * back unchanged.
 */
package binary.DBConnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import binary.OMPService.RepBitmapHandler;
import binary.OMPService.RepThumbnailHandler;
import binary.familynet.Member;
import binary.fsi.Cache;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Element;

import java.awt.image.BufferedImage;

import netscape.application.Picture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiversTest
{
	/**
	 * Six pixels fill a 3x2 picture and a 2x3 one alike, so one array serves both tests.
	 */
	private static final int[] PIXELS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF123456};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Aggregate media(byte[] data, int trackID)
	{
		Aggregate media = new Aggregate("BINMEDIA");
		media.add(new Element("TRACKID", String.valueOf(trackID)));
		media.add(new Element("BINDATA", data, data.length));
		media.add(new Element("LENGTH", String.valueOf(data.length)));
		return media;
	}

	private static int[] pixels(Picture picture)
	{
		BufferedImage image = picture.getImage();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void aThumbnailComesBackThroughRepThumbnailHandler() throws Exception
	{
		// With six pixels the packed array is 3 * (2 + 6) = 24 bytes: width, height, then one slot
		// per pixel.
		byte[] packed = Archivers.thumbnailArchiver(new Picture(PIXELS, 3, 2, 0, 3));

		Picture back = new RepThumbnailHandler().handle(media(packed, 9));

		assertEquals(3, back.getImage().getWidth());
		assertEquals(2, back.getImage().getHeight());
		assertArrayEquals(PIXELS, pixels(back));
		assertEquals(9, back.getTrackID());
	}

	@Test
	public void aPictureComesBackThroughRepBitmapHandlerAndTheCache() throws Exception
	{
		Cache cache = new Cache(folder.getRoot());
		// With three rows, this picture is one that would not read back if the GIF were
		// interlaced.
		byte[] gif = Archivers.imageArchiver(new Picture(PIXELS, 2, 3, 0, 2));

		Picture back = new RepBitmapHandler().handle(media(gif, 11), new ServiceRegistry(cache, new Member(1), 1));

		assertArrayEquals(PIXELS, pixels(back));
		assertEquals(11, back.getTrackID());
		// RepBitmapHandler also caches the picture under its track id 11.
		assertTrue(cache.isCached(11));
	}
}
