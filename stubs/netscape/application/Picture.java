// Stand-in for netscape.application.Picture of Netscape IFC, which no package registry serves.
// It holds only the members this project calls: an image of ARGB pixels, kept in a
// java.awt.image.BufferedImage, with the FamilyNet track id, dirty flag and parent.
package netscape.application;

import binary.familynet.AsynchronouslySavable;
import binary.fsi.SaveLock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Picture implements SaveLock
{
	private BufferedImage image;
	private int trackID;
	private boolean dirty = true;
	private Object parent;

	public Picture()
	{
	}

	/** Takes width x height pixels from argb, starting at offset, scanSize pixels a row. */
	public Picture(int[] argb, int width, int height, int offset, int scanSize)
	{
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, offset, scanSize);
	}

	/** Reads an image file (GIF, PNG, JPEG). */
	public static Picture pictureFromFile(File file) throws IOException
	{
		BufferedImage read = ImageIO.read(file);
		int width = read.getWidth();
		int height = read.getHeight();
		return new Picture(read.getRGB(0, 0, width, height, null, 0, width), width, height, 0, width);
	}

	/** The pixels, or null for a picture made empty. */
	public BufferedImage getImage() { return image; }

	public int getTrackID() { return trackID; }

	public void setTrackID(int trackID) { this.trackID = trackID; }

	public boolean getDirty() { return dirty; }

	public void setDirty(boolean dirty) { this.dirty = dirty; }

	public void finishWriting() { dirty = false; }

	public Object getParent() { return parent; }

	public void setParent(Object parent) { this.parent = parent; }

	public int getParentTrackID()
	{
		return parent instanceof AsynchronouslySavable ? ((AsynchronouslySavable) parent).getTrackID() : 0;
	}
}
