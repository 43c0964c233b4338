package binary.familynet;

import netscape.application.Rect;

/**
 * A comment block on a page (media type 5): the comments in one region.
 */
public class CommentItem extends MediaItem
{
	public CommentItem(Rect region)
	{
		setBoundingRect(region);
		setType(5);
	}

	public void addNewMediaData(Comment comment)
	{
		comment.setParent(this);
		getMediaData().addElement(comment);
	}
}
