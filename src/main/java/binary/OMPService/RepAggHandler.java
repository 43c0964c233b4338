/*
 * Rebuilds a MediaItem from a reply aggregate tree whose nodes are linked by getChild and getNext.
 * handle resets the cursor fields and walks the tree, reading elements into the item. It passes
 * each nested aggregate to handleAggregate, which returns where the walk continues. The cursor
 * (currentTag, subTag, wasAdvanced) and the item being built are fields shared by both methods, so
 * an instance serves one call at a time. handleAggregate relies on handle having created
 * theMediaItem, and handleBinMedia turns an inline image aggregate into a Picture.
 */
package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.familynet.Comment;
import binary.familynet.CommentItem;
import binary.familynet.MediaItem;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.TagTypes;

import java.awt.Rectangle;

import netscape.application.Picture;
import netscape.application.Rect;

public class RepAggHandler
{
	//member variables
	MediaItem theMediaItem = null;
	Aggregate theReplyAggregate = null;
	Element theReplyElement = null;
	TagTypes rootTag = null;
	/**
	 * currentTag is the cursor. subTag is the aggregate to resume after when a child list runs
	 * out.
	 */
	TagTypes currentTag = null;
	TagTypes subTag = null;
	String dataHolder = null;
	boolean wasAdvanced = false;

	/**
	 * Handles the aggregate at the cursor and returns the new cursor, recording the aggregate as
	 * subTag and setting wasAdvanced so handle knows where to resume.
	 */
	private TagTypes handleAggregate(ServiceRegistry registry) throws BinLabException {				
		
		CommentItem newCommentItem = null;
		Comment dataComment = null;
		
		subTag = currentTag; 
		wasAdvanced = true;
		theReplyAggregate = (Aggregate)currentTag;
		String aggregateTag = theReplyAggregate.getTag();								
		
		if (aggregateTag.equalsIgnoreCase("BINMEDIA")) {
			// need to grab the MEDREF if it exists, then if media doesn't exist, get it	
			try {
				// A BINMEDIA with a readable MEDREF only records the reference and descends into
				// its children; if reading MEDREF fails for any reason, the catch decodes the
				// inline image instead and moves to the next sibling.
				Element element = theReplyAggregate.get("MEDREF");
				int mediaRef = element.getInt();
				Integer iMediaRef = new Integer(mediaRef);
				theMediaItem.addNewImageRef(iMediaRef);
				currentTag = currentTag.getChild();
				Debug.out("MEDREF was " + iMediaRef,1);	
						
			} catch (Throwable t) {
				try {
					// handleBinMedia returns null without BINDATA or for a media type other than 1
					// or 2, and that null still reaches addNewImage; a decoding error is only
					// logged.
					Picture bitmapMedia = handleBinMedia(theReplyAggregate, registry);
					// add the bitmap to the media item
					theMediaItem.addNewImage(bitmapMedia);
				}catch (BinLabException bi){
					Debug.out("RepAggHandler got exception trying to get a bitmap.", 1);
				}						
				subTag = currentTag;
				currentTag = currentTag.getNext();
			}	
			return currentTag;
		}
		
		else if (aggregateTag.equalsIgnoreCase("COMMENTMEDIA")) {
			// The COMMENTMEDIA aggregate's own REGION, TRACKID and MEDIAREF set up the CommentItem
			// before its children are walked.
			theReplyElement = theReplyAggregate.get("REGION");
			Rectangle boundingRect = theReplyElement.getRectangle();
			Rect rect = new Rect
			(
				boundingRect.x, boundingRect.y, 
				boundingRect.width, boundingRect.height
			);
			newCommentItem = new CommentItem(rect);
			theReplyElement = theReplyAggregate.get("TRACKID");
			newCommentItem.setMediaItemID(theReplyElement.getInt());
			theReplyElement = theReplyAggregate.get("MEDIAREF");
			newCommentItem.setType(theReplyElement.getInt());
			currentTag = currentTag.getChild();
			// Elements count only after a COMMENT has created dataComment. Example: children
			// [TRACKID, COMMENT{MEMID 7, BINDATA}] skip the TRACKID and start a Comment at
			// COMMENT, which gets its member and text. When the child list ends, subTag moves to
			// COMMENT's next sibling (null), the comment is added and the loop stops.
			while (currentTag != null)
			{
				if (currentTag.isElement() && (dataComment != null))
				{
					theReplyElement = (Element)currentTag;
					String elementTag = theReplyElement.getElementTag();
					if (elementTag.equalsIgnoreCase("TRACKID"))
					{
						int itemID = theReplyElement.getInt();
						// A TRACKID, MEMID or MEDIAREF below 1 inside a comment aborts with
						// BinLabException codes 305, 204 and 206.
						if (itemID > 0) 
							dataComment.setTrackID(itemID);
						else
						{
							Debug.out(
								"The COMMENT had no TRACKID cannot process."
									, 1);
							throw new BinLabException(
								"COMMENT had no TRACKID cannot process."
									, 305);
						}
					}
					else if (elementTag.equalsIgnoreCase("REGION"))
					{
						// already did this 
					}
					else if (elementTag.equalsIgnoreCase("MEMID"))
					{
						int memID = theReplyElement.getInt();
						if (memID > 0)
							dataComment.setMember
								(registry.getMemberforID(memID));
						else
						{
							throw new BinLabException(
								"COMMENT had no MEMID cannot process.", 204);
						}
					}
					else if (elementTag.equalsIgnoreCase("MEDIAREF"))
					{
						int mediaRef = theReplyElement.getInt();
						if (mediaRef  > 0)
							newCommentItem.setType(mediaRef);
						else
						{
							Debug.out(
								"Comment had no recognizable MEDIAREF cannot process."
									, 1);
							throw new BinLabException(
								"Comment had no recognizable MEDIAREF cannot process."
									, 206);
						}
					}
					else if (elementTag.equalsIgnoreCase("BINDATA"))
					{
						dataHolder = 
							new String(theReplyElement.getBinaryData());
						dataComment.setString(dataHolder);
					}
					
					currentTag = currentTag.getNext();
					
					// At the end of a COMMENT's children, the walk resumes at the sibling after
					// that COMMENT and the finished comment is attached to the item.
					if ((currentTag == null) && (wasAdvanced))
					{
						subTag = subTag.getNext();
						if (subTag != null) currentTag = subTag;
						newCommentItem.addNewMediaData(dataComment);
					}
				}
				else if (currentTag.isAggregate())
				{
					theReplyAggregate = (Aggregate)currentTag;
					String newAggregateTag = theReplyAggregate.getTag();

					if (newAggregateTag.equalsIgnoreCase("COMMENT"))
					{
						dataComment = new Comment();
						subTag = currentTag; 
						currentTag = currentTag.getChild();
					}					
					else currentTag = currentTag.getNext();
				}
				else
				{
					currentTag = currentTag.getNext();
				}
			}
			// The CommentItem replaces the MediaItem built so far, so it is what handle returns.
			theMediaItem = newCommentItem;
		}
		else
		{
			// Any other aggregate is entered at its first child.
			currentTag = currentTag.getChild();
		}
		
		return currentTag;
	}
	
	/**
	 * Picks a decoder by MEDTYPE: 1 goes to RepThumbnailHandler, 2 to RepBitmapHandler with the
	 * registry. Without BINDATA, or for any other type, it returns null. It also overwrites the
	 * shared theReplyAggregate field.
	 */
	public Picture handleBinMedia(Aggregate theReplyAggregate,ServiceRegistry registry) throws BinLabException
	{
		Picture restoredPicture = null;
		Debug.out("unpacking BinMedia", 1);
		this.theReplyAggregate = theReplyAggregate;
		
		theReplyElement = this.theReplyAggregate.get("BINDATA");
		if (theReplyElement != null)
		{
			int mediaType = this.theReplyAggregate.get("MEDTYPE").getInt();
			Debug.out("media type = " + mediaType, 1);
			
			switch (mediaType)
			{
				case 1: // thumbnail
				{
					Debug.out("Decoding a thumbnail",1);
					RepThumbnailHandler repThumb = new RepThumbnailHandler();
					restoredPicture = repThumb.handle(this.theReplyAggregate);
					break;
				}
				case 2: // gif
				{
					Debug.out("Decoding a gif", 1);
					RepBitmapHandler repBit = new RepBitmapHandler();
					restoredPicture = repBit.handle(this.theReplyAggregate,registry);
					break;
				}
			}
		}
		return restoredPicture;
	}
	
	public MediaItem handle(Aggregate theRequestAggregate, ServiceRegistry registry) throws BinLabException
	{
		String tag=null;
		theMediaItem = new MediaItem();
		try
		{
			rootTag = theRequestAggregate;
			currentTag = rootTag;
			subTag = rootTag;
			tag = theRequestAggregate.getTag();
			
			if (tag == null)
				throw new BinLabException("Unknown request aggregate: no tag", 206);
			// For these three wrapper tags the walk starts at the first child; any other root is
			// itself an aggregate on the first pass and goes to handleAggregate.
			if (tag.equalsIgnoreCase("TEXTMEDIA") ||
				tag.equalsIgnoreCase("IMAGEMEDIA") ||
				tag.equalsIgnoreCase("TITLEMEDIA"))
			{
				currentTag = currentTag.getChild();
			}
			while (currentTag != null)
			{
				if (currentTag.isElement())
				{
					theReplyElement = (Element)currentTag;
					String elementTag = theReplyElement.getElementTag();
					if (elementTag.equalsIgnoreCase("TRACKID"))
					{
						int key = theReplyElement.getInt();
						// Only the first positive TRACKID is kept, since later ones find the ID
						// already set.
						if ((key > 0) && (theMediaItem.getMediaItemId() < 1))
						{
							theMediaItem.setMediaItemID(key);
						}
					}
					else if (elementTag.equalsIgnoreCase("MEDIAREF"))
					{
						int val = theReplyElement.getInt();
						if (val > 0)
						{
							theMediaItem.setType(val);
						} 
						else 
							throw new BinLabException("Aggregate had no recognizable MEDIAREF cannot process.", 206);
					}
					else if (elementTag.equalsIgnoreCase("FONT"))
					{
						dataHolder = theReplyElement.getElementData();
						theMediaItem.setTextFont(dataHolder);
					}
					else if (elementTag.equalsIgnoreCase("TEXTSIZE"))
					{
						int val = theReplyElement.getInt();
						if (val > 0)
							theMediaItem.setTextSize(val);
						else
							throw new BinLabException("Aggregate had no FONTSIZE cannot process.", 206);
					}
					else if (elementTag.equalsIgnoreCase("FORECOLOR"))
					{
						int val = theReplyElement.getInt();
						// Colors accept zero, unlike TEXTSIZE and MEDIAREF, which must be at least
						// 1.
						if (val > -1)
							theMediaItem.setForecolor(val);
						else
							throw new BinLabException("Aggregate had no FORECOLOR cannot process.", 206);
					}
					else if (elementTag.equalsIgnoreCase("BACKCOLOR"))
					{
						int val = theReplyElement.getInt();
						if (val > -1)
							theMediaItem.setBackcolor(val);
						else
							throw new BinLabException("Aggregate had no BACKCOLOR cannot process.", 206);
					}
					else if (elementTag.equalsIgnoreCase("REGION"))
					{
						Rectangle boundingRect = theReplyElement.getRectangle();
						Rect rect = new Rect
								(
									boundingRect.x, boundingRect.y, 
									boundingRect.width, boundingRect.height
								);
						theMediaItem.setBoundingRect(rect);
					}
					else if (elementTag.equalsIgnoreCase("BINDATA"))
					{
						theMediaItem.setData(theReplyElement.getBinaryData());
					}
					//most of the time after getting the elements,
					// we want to get the aggregates.
					currentTag = currentTag.getNext();
					// When the element list ends after an aggregate was entered, the walk resumes
					// at subTag's next sibling unless subTag is still the root. If no aggregate
					// was entered, the else branch reads the null cursor, and the resulting
					// exception ends the walk through the catch below.
					if ((currentTag == null) & (wasAdvanced))
					{
						if (!(subTag.equals(rootTag)))
						{
							subTag = subTag.getNext();
							if (subTag != null) currentTag = subTag;
						}
					}
					else if (currentTag.isAggregate())
					{
						currentTag = handleAggregate(registry);
					}
				}
				else if (currentTag.isAggregate())
				{
					currentTag = handleAggregate(registry);
				}
				else if (currentTag.isUnknown())
				{
					int unkType = currentTag.getTagType();
					Debug.out("Got a bad tag of type: " + unkType, 1);
					currentTag = currentTag.getNext();
				}
			}
		}
		catch (Throwable t)
		{
			// A failure while the cursor is still on a tag, including the BinLabExceptions thrown
			// above, is rethrown as code 333; with a null cursor, the item built so far is
			// returned.
			if (currentTag != null)
			{
				Debug.out("Something went wrong when building the MediaItem."
					, 1);
				t.printStackTrace();
				throw new BinLabException("Aggregate cannot be processed.",333);					
			}
		}
		return theMediaItem;
	}
}
