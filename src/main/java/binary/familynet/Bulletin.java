/*
 * Holds one bulletin's fields for saving and display. Setting the title or the thumbnail also
 * raises its changed flag. The flag stays up until setTitleChanged or setThumbnailChanged lowers
 * it, so a saver can tell which of the two to send. Track id and dirty state come from
 * AsynchronouslySavable. The access and group id lists start null, while the blocked recipient and
 * page lists start empty.
 */
package binary.familynet;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import netscape.application.Picture;
import netscape.util.Vector;

/**
 * A bulletin on the bulletin board: its title, thumbnail, author, pages and lists of members.
 */
public class Bulletin extends AsynchronouslySavable
{
	private int authorID;
	private String bulletinTitle;
	private Picture bulletinThumbNail;
	private boolean titleChanged;
	private boolean thumbnailChanged;
	/**
	 * Starts at the moment the bulletin is built and stays so until setLastModDate replaces it.
	 */
	private Date lastModDate = new Date();
	private String magnet;
	private boolean workInProgress;
	private int xLoc;
	private int yLoc;
	/**
	 * Null until setAccessList or clearnAddToAccessList gives it a list.
	 */
	private Vector accessList;
	private Vector blockedRecipientList = new Vector();
	private Vector groupIdList;
	private Vector nOrderPageList = new Vector();

	public int getAuthorID() { return authorID; }

	public void setAuthorID(int authorID) { this.authorID = authorID; }

	public String getBulletinTitle() { return bulletinTitle; }

	/**
	 * Marks the title changed even when the new title equals the old one.
	 */
	public void setBulletinTitle(String title)
	{
		bulletinTitle = title;
		titleChanged = true;
	}

	public Picture getBulletinThumbNail() { return bulletinThumbNail; }

	/**
	 * Raises the thumbnail flag on every call, a null picture included.
	 */
	public void setBulletinThumbNail(Picture thumbNail)
	{
		bulletinThumbNail = thumbNail;
		thumbnailChanged = true;
	}

	public boolean wasTitleChanged() { return titleChanged; }

	public void setTitleChanged(boolean changed) { titleChanged = changed; }

	public boolean wasThumbnailChanged() { return thumbnailChanged; }

	public void setThumbnailChanged(boolean changed) { thumbnailChanged = changed; }

	public Date getLastModDate() { return lastModDate; }

	/** Takes the date in the form DateFormat.getDateTimeInstance() writes. */
	public void setLastModDate(String date)
	{
		try {
			// Parses with the default locale's date-time style, so text written under another
			// locale or style fails and becomes an unchecked IllegalArgumentException.
			lastModDate = DateFormat.getDateTimeInstance().parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + date, e);
		}
	}

	public String getMagnet() { return magnet; }

	public void setMagnet(String magnet) { this.magnet = magnet; }

	public boolean isWorkInProgress() { return workInProgress; }

	public void setWorkInProgress(boolean workInProgress) { this.workInProgress = workInProgress; }

	public int getxLoc() { return xLoc; }

	public void setxLoc(int xLoc) { this.xLoc = xLoc; }

	public int getyLoc() { return yLoc; }

	public void setyLoc(int yLoc) { this.yLoc = yLoc; }

	public Vector getAccessList() { return accessList; }

	public void setAccessList(Vector accessList) { this.accessList = accessList; }

	/** The access list becomes just that member. */
	public void clearnAddToAccessList(int id)
	{
		// A fresh Vector is made rather than the old one emptied, so a list handed in through
		// setAccessList keeps its elements.
		accessList = new Vector();
		accessList.addElement(Integer.valueOf(id));
	}

	public Vector getBlockedRecipientList() { return blockedRecipientList; }

	public void setBlockedRecipientList(Vector list) { blockedRecipientList = list; }

	public Vector getGroupIdList() { return groupIdList; }

	public void setGroupIdList(Vector list) { groupIdList = list; }

	/** One list per page of the bulletin, in page order. */
	public void setnOrderPageList(Vector list) { nOrderPageList = list; }
}
