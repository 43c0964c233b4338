package binary.DBConnect;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import netscape.application.Picture;

/**
 * Packs pictures for the OMP server.
 */
public class Archivers
{
	/**
	 * Three bytes (red, green, blue) a slot: the width, the height, then the pixels row by row,
	 * as RepThumbnailHandler unpacks them.
	 */
	public static byte[] thumbnailArchiver(Picture picture)
	{
		BufferedImage image = picture.getImage();
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		byte[] packed = new byte[3 * (2 + pixels.length)];
		pack(packed, 0, width);
		pack(packed, 1, height);
		for (int i = 0; i < pixels.length; i++) pack(packed, i + 2, pixels[i]);
		return packed;
	}

	private static void pack(byte[] packed, int slot, int rgb)
	{
		packed[3 * slot] = (byte) (rgb >> 16);
		packed[3 * slot + 1] = (byte) (rgb >> 8);
		packed[3 * slot + 2] = (byte) rgb;
	}

	/**
	 * The picture as a GIF file. It is written without interlacing: the JDK's interlaced GIFs of
	 * pictures under five rows do not read back as they were.
	 */
	public static byte[] imageArchiver(Picture picture) throws IOException
	{
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(picture.getImage(), null, null), param);
		}
		return gif.toByteArray();
	}
}
