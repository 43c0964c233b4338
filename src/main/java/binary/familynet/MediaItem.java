package binary.familynet;

import netscape.application.Picture;
import netscape.application.Rect;
import netscape.util.Vector;

/**
 * An item on a page. Its type says what it is: 2 a slide show of pictures, 4 a text item, 5 a
 * comment block, 6 a title item. Its media item id is its track id; -1 marks an unset text size
 * or colour.
 */
public class MediaItem extends AsynchronouslySavable
{
	private int type;
	private String mediaFont;
	private int mediaTextSize = -1;
	private int mediaForeColor = -1;
	private int mediaBackColor = -1;
	private Rect boundingRect = new Rect();
	private byte[] data;
	private final Vector slideShow = new Vector();
	private final Vector imageRefs = new Vector();
	private final Vector mediaData = new Vector();

	public int getType() { return type; }

	public void setType(int type) { this.type = type; }

	public int getMediaItemId() { return getTrackID(); }

	public void setMediaItemID(int id) { setTrackID(id); }

	public String getMediaFont() { return mediaFont; }

	public void setTextFont(String font) { mediaFont = font; }

	public int getMediaTextSize() { return mediaTextSize; }

	public void setTextSize(int size) { mediaTextSize = size; }

	public int getMediaForeColor() { return mediaForeColor; }

	public void setForecolor(int color) { mediaForeColor = color; }

	public int getMediaBackColor() { return mediaBackColor; }

	public void setBackcolor(int color) { mediaBackColor = color; }

	public Rect getBoundingRect() { return boundingRect; }

	public void setBoundingRect(Rect rect) { boundingRect = rect; }

	/** The item's own data, such as the RTF text of a text item. */
	public byte[] getData() { return data; }

	public void setData(byte[] data) { this.data = data; }

	/** The pictures of a slide show. */
	public Vector getSlideShow() { return slideShow; }

	public void addNewImage(Picture picture)
	{
		picture.setParent(this);
		slideShow.addElement(picture);
	}

	/** Records the track id of a picture that the item refers to. */
	public void addNewImageRef(Integer trackID) { imageRefs.addElement(trackID); }

	/** The comments of a comment block. */
	public Vector getMediaData() { return mediaData; }
}
