package binary.familynet;

import netscape.util.Vector;

/**
 * A page of a bulletin and the media items on it. Its page id is its track id.
 */
public class Page extends AsynchronouslySavable
{
	private int pageNum;
	private int authorID;
	private int bulletinOwnerID;
	private String pageFont;
	private int pageFontSize;
	private int pageForeColor;
	private int pageBackColor;
	private Vector accessList = new Vector();
	private final Vector mediaItems = new Vector();
	private final Vector multiBltIdList = new Vector();

	public int getPageID() { return getTrackID(); }

	public void setPageID(int pageID) { setTrackID(pageID); }

	public int getPageNum() { return pageNum; }

	public void setPageNum(int pageNum) { this.pageNum = pageNum; }

	public int getAuthorID() { return authorID; }

	public void setAuthorID(int authorID) { this.authorID = authorID; }

	/** The track id of the bulletin the page belongs to. */
	public int getBulletinOwnerID() { return bulletinOwnerID; }

	public void setBulletinOwnerID(int bulletinID) { bulletinOwnerID = bulletinID; }

	public void setPageFont(String font) { pageFont = font; }

	public void setPageFontSize(int size) { pageFontSize = size; }

	public void setPageForeColor(int color) { pageForeColor = color; }

	public void setPageBackColor(int color) { pageBackColor = color; }

	public Vector getAccessList() { return accessList; }

	public void setAccessList(Vector accessList) { this.accessList = accessList; }

	/** The access list becomes just that member. */
	public void clearnAddToAccessList(int id)
	{
		accessList = new Vector();
		accessList.addElement(Integer.valueOf(id));
	}

	public Vector getMediaItems() { return mediaItems; }

	public void addMediaItem(MediaItem item)
	{
		item.setParent(this);
		mediaItems.addElement(item);
	}

	/** The other bulletins the page is saved to. */
	public Vector getMultiBltIdList() { return multiBltIdList; }
}
