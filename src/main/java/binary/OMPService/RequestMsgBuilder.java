package binary.OMPService;

import binary.DBConnect.Archivers;
import binary.exceptions.Debug;
import binary.familynet.AsynchronouslySavable;
import binary.familynet.Bulletin;
import binary.familynet.Comment;
import binary.familynet.MediaItem;
import binary.familynet.Page;
import binary.fsi.SaveLock;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.Message;
import binary.message.MessageBuilder;

import java.awt.Rectangle;
import java.io.IOException;
import java.text.DateFormat;

import netscape.application.Picture;
import netscape.application.Rect;
import netscape.util.Vector;

/**
*
*  A concrete MessageBuilder that builds the request messages sent to the
*  OMP server. Each method returns one "OMP" message holding the OMPID and
*  MEMID elements and one aggregate describing the request.
*
**/

public class RequestMsgBuilder implements MessageBuilder
{
		/**
		 * Action codes are sent as strings in the ACTION element of each aggregate.
		 */
		public static final String ACTION_RECEIVE = "0";
		public static final String ACTION_ADD = "1";
		public static final String ACTION_MODIFY = "2";
		public static final String ACTION_DELETE = "3";
		public static final String ACTION_NOACTION = "4";

  		public RequestMsgBuilder()
  		{
  		}

  /**
  *
  * Builds a request for the bulletin board of a group. The message looks like this
  *
  *			   # Parent Container
  *				OMPID: 'group id'
  *				MEMID: 'MEMID'
  *
  *				# Aggregates
  *				[BLTBOARD] ::=	'REQID'  1
  *				        '[ACTION]'  0
  *									'GROUPID' 'group id'
  *
  * @return Message
  *
  **/
		public Message getBulletinBoard(int groupID, int memberID)
		  {
        // This request uses the group id as OMPID, whereas the other requests use a fixed 3 or 1.
        Message bltBoardMessage = new Message("OMP");
          	bltBoardMessage.add(new Element("OMPID", String.valueOf(groupID)));
          	bltBoardMessage.add(new Element("MEMID", String.valueOf(memberID)));
          	Aggregate bltBagg = new Aggregate("BLTBOARD");
          	bltBagg.add(new Element("REQID", "1"));
            bltBagg.add(new Element("ACTION", ACTION_RECEIVE));
            bltBagg.add(new Element("GROUPID", String.valueOf(groupID)));
            bltBoardMessage.add(bltBagg);
          return  bltBoardMessage;
  		}

  /**
  *
  * Builds a request to receive the data of the bulletin with the given track id.
  * The message looks like this
  *
  *			   # Parent Container
  *				OMPID: 3
  *				MEMID: 'MEMID'
  *              #Aggregates
  *				[BLT] ::= 'TRACKID'  'bulletin id'
  *							  'REQID'  1
  *				              '[ACTION]'  0
  *
  * @return Message
  *
  **/
		public Message getBulletin(int memberID, int bulletinID)
		  {
          Message bltMessage = new Message("OMP");
          	bltMessage.add(new Element("OMPID", String.valueOf(3)));
          	bltMessage.add(new Element("MEMID", String.valueOf(memberID)));
            Aggregate bltMsgAgg =  new Aggregate("BLT");
          	bltMsgAgg.add(new Element("TRACKID", String.valueOf(bulletinID)));
          	bltMsgAgg.add(new Element("REQID", "1"));
            bltMsgAgg.add(new Element("ACTION", ACTION_RECEIVE));
            bltMessage.add(bltMsgAgg);
          return  bltMessage;
  		}

  /**
  * Builds the message that adds or modifies a bulletin. A new bulletin is sent as
  * a [BLT] aggregate holding a [BULLETINALIAS] aggregate:
  *
  *		# Parent Container
  *			OMPID: 3
  *			MEMID: 'MEMID'
  *		# Aggregate
  *				[BLT] ::= 'REQID'
  *							'[ACTION]'  1
  *							[BULLETINALIAS] ::= 'NAME'
  *                   'BINDATA'  [title]
  *                   [BINMEDIA]  [thumbnail]
  *                   'LASTMODDT'  'date'
  *                   'BLOCKEDMEMS'
  *                   'INPROGRESS'
  *                   'MAGNET'
  *                   'XLOC'
  *                   'YLOC'
  *
  * A bulletin that already has a track id is sent as a [BULLETINALIAS] aggregate
  * alone, carrying 'TRACKID', 'REQID' and '[ACTION]' 2.
  *
  **/
  	public Message saveBulletin(Bulletin bulletin, int recipientID, int authorID)
		{
			// Sending the access list is disabled for bulletins
			boolean sendAccessList = false;
			// A track id of zero marks a bulletin the server has never stored, so it goes out as
			// an add. Any other id goes out as a modify that carries that id.
			boolean isModified = true;
      			// If the TrackID is zero then its brand new, send it as ADDed, not modified
      			if(bulletin.getTrackID() == 0)
  					isModified = false;

      			// Use proper String depending on the message we are sending
     			 String action;
      			if(isModified)
						action = ACTION_MODIFY;
      			else
						action = ACTION_ADD;

			Message bltMessage = new Message("OMP");
				bltMessage.add(new Element("OMPID", String.valueOf(3)));
				bltMessage.add(new Element("MEMID", String.valueOf(authorID)));
      			Aggregate bltMsgAgg =  new Aggregate("BLT");

					if(bulletin.getGroupIdList() != null)
					{
						// The group ids are copied into a separate java.util.Vector. The element
						// does not share the bulletin's own list, so later edits to that list do
						// not change the message.
						Element groupsInBulletinList = new Element();
						Vector tempGroupsInBulletinList = bulletin.getGroupIdList();
						java.util.Vector groupIDToSend = new java.util.Vector();
						int numberOfGroups = tempGroupsInBulletinList.size();
						for (int i = 0; i < numberOfGroups; i++)
							groupIDToSend.addElement(tempGroupsInBulletinList.elementAt(i));
						groupsInBulletinList.setElementData("GROUPID", groupIDToSend);
						bltMsgAgg.add(groupsInBulletinList);
					}

				// bulletin aggregates
               Aggregate bulletinAliasAgg = new Aggregate("BULLETINALIAS");

            	  // REQID here carries recipientID, not the fixed "1" that every other request in
            	  // this class uses.
            	  bltMsgAgg.add(new Element("REQID", String.valueOf(recipientID)));
            	  bltMsgAgg.add(new Element("ACTION", action));

      	     if(isModified)
  	         {
            	bulletinAliasAgg.add(new Element("TRACKID", String.valueOf(bulletin.getTrackID())));
            	bulletinAliasAgg.add(new Element("REQID", String.valueOf(recipientID)));
            	bulletinAliasAgg.add(new Element("ACTION", action));
               }

            // Action: This is the action taken on the bulletin i.e. add or modify
        		bulletinAliasAgg.add(new Element("NAME", String.valueOf(bulletin.getAuthorID())));

            // Title and thumbnail are sent only when the caller is the bulletin's author. Any
            // other member's save never carries BINDATA or BINMEDIA for the bulletin.
            if(bulletin.getAuthorID() == authorID) {
              // Title and thumbnail are only sent by the bulletin's author
					if(bulletin.getBulletinTitle() == null)
					{
						// A null title is replaced on the bulletin object itself, not only in the
						// message. Later reads of getBulletinTitle() therefore see this text.
						bulletin.setBulletinTitle("Bogus Bulletin title 1");
						byte title[] = (bulletin.getBulletinTitle()).getBytes();
						System.out.println("RMB title null");
						if(title.length > 0)
							bulletinAliasAgg.add(new Element("BINDATA", title, title.length));
					}
          	else if ((bulletin.wasTitleChanged()) || action.equals(ACTION_ADD))
          	{
						System.out.println("RMB says title was changed");
						// The title is sent when it changed or on every add. A title that encodes
						// to zero bytes sends no BINDATA at all.
						byte bulletinTitle[] = (bulletin.getBulletinTitle()).getBytes();
						if(bulletinTitle.length > 0)
          				  	bulletinAliasAgg.add(new Element("BINDATA", bulletinTitle, bulletinTitle.length));
          	}

          // We need a new media aggregate for the bulletin thumb nail
		          if(bulletin.getBulletinThumbNail() != null)
          	{
						Picture picture = bulletin.getBulletinThumbNail();
						Aggregate picMedAgg = new Aggregate("BINMEDIA");
        					picMedAgg.add(new Element("MEDTYPE", "1"));

          	// So if its not modified just add the archived thumbnail
          				if(!(isModified))
          				{
            						// A new bulletin always sends the full archived thumbnail,
            						// with neither TRACKID nor ACTION in the media aggregate.
            						byte dataByteList[] = Archivers.thumbnailArchiver(picture);
            						picMedAgg.add(new Element("BINDATA", dataByteList, dataByteList.length));
            						bulletinAliasAgg.add(picMedAgg);
						System.out.println("RMB was not modified add access");
          				}

	        			  else if ( isModified && ((picture).getDirty()))
          				{
				            // A dirty thumbnail on a modify is tagged with the bulletin's action.
				            // TRACKID is sent only if the picture was already stored, meaning its
				            // track id is nonzero.
				            if(picture.getTrackID() == 0)
						{
            						picMedAgg.add(new Element("ACTION", action));
												System.out.println("RMB was modified pictrackid = 0 add access");
						}
            				else
            				{
            					picMedAgg.add(new Element("TRACKID", String.valueOf(picture.getTrackID())));
            					picMedAgg.add(new Element("ACTION", action));
						System.out.println("RMB was not modified, picdirty add access");
            				}
          				// Even a dirty thumbnail reaches the alias only when wasThumbnailChanged()
          				// is set. Otherwise the media aggregate built above is discarded.
          				if(bulletin.wasThumbnailChanged())
          				{
						byte dataByteList[] = Archivers.thumbnailArchiver(picture);
      					picMedAgg.add(new Element("BINDATA", dataByteList, dataByteList.length));
            					bulletinAliasAgg.add(picMedAgg);
						System.out.println("RMB was not modified but thumbnail changed add access");
          				} else 
						System.out.println("RMB was not modified and thumbnail NOT changed NO access");
          				}

          	else if(!(action.equals("added")) && (isModified) && !(picture.getDirty()))
          	{
              // An unchanged thumbnail is not sent
          	}
				}
}

            // The single & evaluates both sides, so getAccessList() is still called. Because
            // sendAccessList is false, the block never runs.
            if((bulletin.getAccessList() != null) & sendAccessList)
            {
              bulletin.clearnAddToAccessList(authorID);
              Element accessList = new Element();
      				Vector tempAccessList = bulletin.getAccessList();
      				java.util.Vector accessToSend = new java.util.Vector();
      				int numberOfAccess = tempAccessList.size();
      				for (int i = 0; i < numberOfAccess; i++)
                  	accessToSend.addElement(tempAccessList.elementAt(i));
               accessList.setElementData("ACCESS", accessToSend);
               bulletinAliasAgg.add(accessList);
            }

            // The date is written in the JVM's default locale and default date-time style. The
            // same date can therefore produce different text on differently configured clients.
            DateFormat df = DateFormat.getDateTimeInstance();
            String lastModDate = df.format(bulletin.getLastModDate());
            bulletinAliasAgg.add(new Element("LASTMODDT", lastModDate));

            if(bulletin.getBlockedRecipientList() != null )//if bl list isn't null
      		{
				// A null blocked list sends no BLOCKEDMEMS element. An empty list sends the
				// literal "()" rather than being omitted.
				if(!bulletin.getBlockedRecipientList().isEmpty())	//if bl list isn't empty
				{
					Element blockedMems = new Element();
					Vector tempBlockedList = bulletin.getBlockedRecipientList();
					java.util.Vector blockedMemsToSend = new java.util.Vector();
					int numberOfBlockedRecipients = tempBlockedList.size();
					for (int i=0; i < numberOfBlockedRecipients; i++)
						blockedMemsToSend.addElement(tempBlockedList.elementAt(i));
					blockedMems.setElementData("BLOCKEDMEMS", blockedMemsToSend);
					bulletinAliasAgg.add(blockedMems);
				}
				else  //sending an empty list
					bulletinAliasAgg.add(new Element("BLOCKEDMEMS", "()"));
              }
               // String.valueOf on the boolean produces the text "true" or "false".
               bulletinAliasAgg.add(new Element("INPROGRESS", String.valueOf(bulletin.isWorkInProgress())));

              // A null magnet sends no MAGNET element.
              String magnetName = bulletin.getMagnet();
              if(magnetName != null)
	          {
		          bulletinAliasAgg.add(new Element("MAGNET", magnetName));
			  System.out.println("Magnet Name is " + magnetName);
			    }

            bulletinAliasAgg.add(new Element("XLOC", String.valueOf(bulletin.getxLoc())));
            bulletinAliasAgg.add(new Element("YLOC", String.valueOf(bulletin.getyLoc())));

            // A modify sends only the BULLETINALIAS aggregate, as a direct child of the message.
            // The BLT aggregate built above, with its GROUPID list, REQID and ACTION, is dropped
            // in that case. Only an add nests the alias inside BLT.
            if(isModified) {
              bltMessage.add(bulletinAliasAgg);
            } else {
               bltMsgAgg.add(bulletinAliasAgg);
               bltMessage.add(bltMsgAgg);
              }

		// The change flags are cleared when the message is built, not when the server accepts it.
		// A message that is never delivered still leaves both flags false.
		bulletin.setTitleChanged(false);
		bulletin.setThumbnailChanged(false);

            return bltMessage;
		}

/**
  *
  * Builds the message that saves a page to a bulletin. It looks like this.
  * # Parent Container
  *                    OMPID: 1
  *                    MEMID: 'id of local member'
  *                 # Aggregate
  *                    [PAGE] ::= 'TRACKID'  -- only for an existing page
  *                                   'REQID' 1
  *                                   'ACTION' 1  -- or 2
  *                                   'BLTID'
  *                                   'BLTIDLIST'  -- only when added
  *                                   'PAGENUM'
  *                                   [ACCESS]  -- only for a new page
  *                                   media aggregates  -- only for a new page
  *
  **/

	public Message savePage(Page page, int authorID) throws IOException
  		{
        		boolean isOldPage = true;

            // If the TrackID is zero then its brand new, send it as ADDed, not modified
            if (page.getPageID() == 0)
         	   isOldPage = false;

   	   	// Use proper String depending on the message we
    	   // are sending
      		String action;
      		if( isOldPage)
 	      		action = ACTION_MODIFY;
     		else
   			action = ACTION_ADD;

			 Vector multiList = new Vector();

			Message message = new Message("OMP");
			  	message.add(new Element("OMPID", "1"));
           		  message.add(new Element("MEMID", String.valueOf(authorID)));
			  // Page aggregates
		        Aggregate pageAgg = new Aggregate("PAGE");
            	  // This test is the same as isOldPage. Only an existing page carries its TRACKID.
            	  if (page.getPageID() !=0)
               	pageAgg.add(new Element("TRACKID", String.valueOf(page.getPageID())));

           	  pageAgg.add(new Element("REQID", "1"));
           	  pageAgg.add(new Element("ACTION", action));
    		  pageAgg.add(new Element("BLTID", String.valueOf(page.getBulletinOwnerID())));
           //If the list is empty don't add an element
          if (action.equals(ACTION_ADD)) {
	System.out.println("in RMB: page will be saved to list " + page.getMultiBltIdList().toString());
		
	      // An empty bulletin id list sends no BLTIDLIST element at all.
	      if(!page.getMultiBltIdList().isEmpty())
	         {
           		Element multiBltIdList = new Element();
			Vector tempMultiList = page.getMultiBltIdList();
			java.util.Vector bltIdListToSend = new java.util.Vector();
			int numberOfIds = tempMultiList.size();
			for (int i=0; i < numberOfIds; i++)
				bltIdListToSend.addElement(tempMultiList.elementAt(i));
           		multiBltIdList.setElementData("BLTIDLIST", bltIdListToSend);
           		  pageAgg.add(multiBltIdList);
	         }
          }

            	  pageAgg.add(new Element("PAGENUM", String.valueOf(page.getPageNum())));

            // If it is not modified then send whole page including media aggregates
           	  if (!isOldPage) {
          // There is no need to send access objects when the page has already been saved
             		if((page.getAccessList() != null))
             		{
							// The access list is reset using the page's own author id, not the
							// authorID passed in.
							page.clearnAddToAccessList(page.getAuthorID());
							Element accesslist = new Element();
							Vector temptAccessList = page.getAccessList();
							java.util.Vector accessToSend = new java.util.Vector();
              					int numberOfAccess = temptAccessList.size();
              					for (int i = 0; i < numberOfAccess; i++)
                  				accessToSend.addElement(temptAccessList.elementAt(i));
               					accesslist.setElementData("ACCESS", accessToSend);
               					pageAgg.add(accesslist);
             		}

          // We need to send the media items here
          	Vector mediaList = page.getMediaItems();
          	 int numpagemediaitems = mediaList.size();
          	if (numpagemediaitems >= 1)
          	{
           		for (int i = 0; i < numpagemediaitems; i++)
           		{
              			// An item whose archiving throws IOException fails the whole page.
              			try
				{
              				Aggregate createdMediaAgg = createMediaItemAgg((MediaItem) mediaList.elementAt(i), action);
              				// A null aggregate means the item had nothing to send and is skipped.
              				if(createdMediaAgg != null)
              					pageAgg.add(createdMediaAgg);
				}
            			catch (IOException ioex) {
              				throw ioex;
              			}
          		}
          	} else
             		Debug.out("Empty Page", Debug.OMP_MESSAGES);
          	}
            	message.add(pageAgg);
            		return message;
  	}

  	/**
  	 * Requests any stored aggregate by track id. aName becomes the aggregate tag as given.
  	 */
  	public Message getAggregate(int authorID, int trackid, String aName)
  	{
		 Message message = new Message("OMP");
			message.add(new Element("OMPID", String.valueOf(1)));
			message.add(new Element("MEMID", String.valueOf(authorID)));
			Aggregate getAgg = new Aggregate(aName);
			getAgg.add(new Element("REQID", "1"));
			getAgg.add(new Element("ACTION", ACTION_RECEIVE));
			getAgg.add(new Element("TRACKID", String.valueOf(trackid)));
			message.add(getAgg);
       	return message;
   }

    /**
     *
     * Builds the message that saves a picture into a bulletin. It looks like this.
     *  # Parent Container
     *        OMPID: 1
     *        MEMID: 'id of local member'
     *        REQID: 1
     *  # Aggregate
     *        [BINMEDIA] ::= 'PARENTTRACKID'
     *      'ACTION'  1
     *      'BLTTRACKID'
     *      'PAGETRACKID'
     *      'MEDTYPE'  2
     *      'BINDATA'  [binary image data]
     **/

    public Message savePicture(Picture picture, int authorID) throws IOException {
        int currentBltId = -1;
        int currentPageId = -1;
        Message message = new Message("OMP");
        message.add(new Element("OMPID", String.valueOf(1)));
        message.add(new Element("MEMID", String.valueOf(authorID)));

        Aggregate imgAgg = new Aggregate("BINMEDIA");
        imgAgg.add(new Element("PARENTTRACKID", String.valueOf(picture.getParentTrackID())));
        imgAgg.add(new Element("ACTION", ACTION_ADD));

	// Any failure to reach a Page parent, including a parent of another type, is caught. The id
	// that was not read stays at -1, and its element is then left out.
	try
	{
	        // If the page id is read but reading the owner id fails, only PAGETRACKID is sent.
	        currentPageId = ((Page)picture.getParent()).getTrackID();
	        currentBltId = ((Page)picture.getParent()).getBulletinOwnerID();
	}
	catch (Throwable ex)
	{
		System.out.println("Got an error when trying to ge the pgId and BltID from savePicture");
	}
	if (currentBltId != -1)
		imgAgg.add(new Element("BLTTRACKID", String.valueOf(currentBltId)));
	if (currentPageId != -1)
	        imgAgg.add(new Element("PAGETRACKID", String.valueOf(currentPageId)));

        imgAgg.add(new Element("MEDTYPE", "2"));
        // An IOException from archiving the image is not caught here and propagates to the caller
        // of savePicture.
        byte byteList[] = Archivers.imageArchiver(picture);
        imgAgg.add(new Element("BINDATA", byteList, byteList.length));

        message.add(imgAgg);
        // REQID sits at message level, after the aggregate, rather than inside it.
        message.add(new Element("REQID", "1"));
        return message;
    }

    /**
     *
     * Builds the message that saves a comment into a page. It looks like this.
     *  # Parent Container
     *        OMPID: 1
     *        MEMID: 'id of local member'
     *        REQID: 1
     *  # Aggregate
     *      [COMMENT]  ::= 'PARENTTRACKID'
     *      'ACTION'  1
     *      'BLTTRACKID'
     *      'PAGETRACKID'
     *      'MEMID'
     *      'BINDATA'  [binary comment data]
     **/

    public Message saveComment(Comment comment, int authorID) {
        int currentBltId = -1;
        int currentPageId = -1;

        Message message = new Message("OMP");
        message.add(new Element("OMPID", String.valueOf(1)));
        message.add(new Element("MEMID", String.valueOf(authorID)));

        Aggregate comAgg = new Aggregate("COMMENT");
        comAgg.add(new Element("PARENTTRACKID", String.valueOf(comment.getParentTrackID())));
        comAgg.add(new Element("ACTION", ACTION_ADD));

	try
	{               
		currentPageId = ((Page)comment.getParent()).getTrackID();
                currentBltId = ((Page)comment.getParent()).getBulletinOwnerID();
	}
	catch (Throwable ex)
	{
		System.out.println("Got an error when trying to ge the pgId and BltID from saveComment");
	}

	if (currentBltId != -1)
        	comAgg.add(new Element("BLTTRACKID", String.valueOf(currentBltId)));
        if (currentPageId != -1)
        	comAgg.add(new Element("PAGETRACKID", String.valueOf(currentPageId)));

        comAgg.add(new Element("MEMID", String.valueOf(comment.getMemID())));

        // getBytes() uses the platform default charset. An empty comment sends no BINDATA.
        byte byteArraydata[] = comment.getString().getBytes();
        if (byteArraydata.length > 0)
            comAgg.add(new Element("BINDATA", byteArraydata, byteArraydata.length));

        message.add(comAgg);
        message.add(new Element("REQID", "1"));
        return message;
    }

    /**
     *
     * Builds the message that saves a Text Item into a page. It looks like this.
     *  # Parent Container
     *        OMPID: 1
     *        MEMID: 'id of local member'
     *        REQID: 1
     *
     *  # Aggregate
     *      [TEXTMEDIA]  ::=  'TRACKID'
     *                        'ACTION'  2
     *                        'PARENTTRACKID'
     *                        'BLTTRACKID'
     *                        'PAGETRACKID'
     *                        'MEDIAREF'       4
     *                        'FONT'           server font name
     *                        'TEXTSIZE'       number
     *                        'FORECOLOR'      number/color
     *			      'BACKCOLOR'      number/color
     *                        'REGION'         [rect]
     *                        'BINDATA'        [RTF DATA]
     **/

    public Message saveTextItem(MediaItem mitem, int authorID) {
        int currentBltId = -1;
        int currentPageId = -1;

        Message message = new Message("OMP");
        message.add(new Element("OMPID", String.valueOf(1)));
        message.add(new Element("MEMID", String.valueOf(authorID)));
        Aggregate txtItemAgg = new Aggregate("TEXTMEDIA");
        txtItemAgg.add(new Element("TRACKID", String.valueOf(mitem.getTrackID())));
        // The action is always modify, so the item is expected to already hold a server track id.
        txtItemAgg.add(new Element("ACTION", ACTION_MODIFY));
        txtItemAgg.add(new Element("PARENTTRACKID", String.valueOf(mitem.getParentTrackID())));

	try
	{
        	currentPageId = ((Page)mitem.getParent()).getTrackID();
        	currentBltId = ((Page)mitem.getParent()).getBulletinOwnerID();
	}
	catch (Throwable ex)
	{
	        System.out.println("Got an error when trying to ge the pgId and BltID from saveTextItem");
	}

	if (currentBltId != -1)
        	txtItemAgg.add(new Element("BLTTRACKID", String.valueOf(currentBltId)));
        if (currentPageId != -1)
	        txtItemAgg.add(new Element("PAGETRACKID", String.valueOf(currentPageId)));

        txtItemAgg.add(new Element("MEDIAREF", "4"));

        if (mitem.getMediaFont() != null) {
            txtItemAgg.add(new Element("FONT", mitem.getMediaFont()));
        }

        // -1 marks an unset size or colour, and an unset value sends no element.
        if (mitem.getMediaTextSize() != -1) {
            txtItemAgg.add(new Element("TEXTSIZE", String.valueOf(mitem.getMediaTextSize())));
        }

        if (mitem.getMediaForeColor() != -1) {
            txtItemAgg.add(new Element("FORECOLOR", String.valueOf(mitem.getMediaForeColor())));
        }

        if (mitem.getMediaBackColor() != -1) {
            txtItemAgg.add(new Element("BACKCOLOR", String.valueOf(mitem.getMediaBackColor())));
        }

        // getBoundingRect() must not return null, because its fields are read directly to build the
        // AWT Rectangle.
        Rect textItemRegion = mitem.getBoundingRect();
        txtItemAgg.add(new Element("REGION", new Rectangle(textItemRegion.x, textItemRegion.y, textItemRegion.width, textItemRegion.height)));

         if (mitem.getData() != null) {
              byte rtfItem[] =  mitem.getData();
            if(rtfItem.length > 0)
                txtItemAgg.add(new Element("BINDATA", rtfItem, rtfItem.length));
        }
        message.add(txtItemAgg);
        message.add(new Element("REQID", "1"));
        return message;
    }

    /**
     *
     * Builds the message that saves a title item into a page. It looks like this.
     *  # Parent Container
     *        OMPID: 1
     *        MEMID: 'id of local member'
     *        REQID: 1
     *
     *  # Aggregate
     *      [TITLEMEDIA]  ::=  'TRACKID'
     *                        'ACTION'  2
     *                        'PARENTTRACKID'
     *                        'BLTTRACKID'
     *                        'PAGETRACKID'
     *                        'MEDIAREF'       4
     *                        'MEDIAREF'       6
     *                        'FONT'           server font name
     *                        'TEXTSIZE'       number
     *                        'FORECOLOR'      number/color
     *			      'BACKCOLOR'      number/color
     *                        'REGION'         [rect]
     *                        'BINDATA'        [RTF DATA]
     **/

    public Message saveTitleItem(MediaItem mitem, int authorID)
    {
        int currentBltId = -1;
        int currentPageId = -1;
        Message message = new Message("OMP");
        message.add(new Element("OMPID", String.valueOf(1)));
        message.add(new Element("MEMID", String.valueOf(authorID)));
        Aggregate txtItemAgg = new Aggregate("TITLEMEDIA");
        txtItemAgg.add(new Element("TRACKID", String.valueOf(mitem.getTrackID())));
        txtItemAgg.add(new Element("ACTION", ACTION_MODIFY));
        txtItemAgg.add(new Element("PARENTTRACKID", String.valueOf(mitem.getParentTrackID())));

	try {

	        currentPageId = ((Page)mitem.getParent()).getTrackID();
       		currentBltId = ((Page)mitem.getParent()).getBulletinOwnerID();
	}
	catch (Throwable ex)
	{
		System.out.println("Got an error when trying to ge the pgId and BltID from saveTitleItem");
	}

	if (currentBltId != -1)
        	txtItemAgg.add(new Element("BLTTRACKID", String.valueOf(currentBltId)));
        if (currentPageId != -1)
                txtItemAgg.add(new Element("PAGETRACKID", String.valueOf(currentPageId)));

        // Title items carry two MEDIAREF elements, 4 followed by 6.
        txtItemAgg.add(new Element("MEDIAREF", "4"));
        txtItemAgg.add(new Element("MEDIAREF", "6"));

        if (mitem.getMediaFont() != null)
            txtItemAgg.add(new Element("FONT", mitem.getMediaFont()));

        if (mitem.getMediaTextSize() != -1)
            txtItemAgg.add(new Element("TEXTSIZE", String.valueOf(mitem.getMediaTextSize())));

        if (mitem.getMediaForeColor() != -1)
            txtItemAgg.add(new Element("FORECOLOR", String.valueOf(mitem.getMediaForeColor())));

        if (mitem.getMediaBackColor() != -1)
            txtItemAgg.add(new Element("BACKCOLOR", String.valueOf(mitem.getMediaBackColor())));

        Rect textItemRegion = mitem.getBoundingRect();
        txtItemAgg.add(new Element("REGION", new Rectangle(textItemRegion.x, textItemRegion.y, textItemRegion.width, textItemRegion.height)));

        if (mitem.getData() != null) {
            byte rtfItem[] = mitem.getData();
            if(rtfItem.length > 0)
                txtItemAgg.add(new Element("BINDATA", rtfItem, rtfItem.length));
        }

        message.add(txtItemAgg);
        message.add(new Element("REQID", "1"));
        return message;
    }

    /**
     *
     * Builds the message that deletes an item. It looks like this...
     *
     *  # Parent Container
     *        OMPID: 1
     *        MEMID: 'id of local member'
     *  # Aggregate
     *        [BLT | PAGE | AGGREGATE] ::= 'ACTION'  3
     *                  'GROUPID'
     *                  'TRACKID'
     *                  'BLTTRACKID'
     *                  'PAGETRACKID'
     **/

    public Message deleteItem(SaveLock itemToDelete, int memid, int groupToDeleteIn) {
        int currentBltId = -1;
        int currentPageId = -1;
        Message message = new Message("OMP");
        message.add(new Element("OMPID", String.valueOf(1)));
        message.add(new Element("MEMID", String.valueOf(memid)));

        Aggregate agg = null;
        String fromClassName = null;
        // The tag depends on the runtime type. Bulletins go out as BLT with no parent ids, pages
        // as PAGE with only their bulletin id, and everything else as AGGREGATE with page and
        // bulletin ids.
        if (itemToDelete instanceof Bulletin)
        {
            agg = new Aggregate("BLT");
        }
        else if (itemToDelete instanceof Page)
        {
            agg = new Aggregate("PAGE");
            currentBltId = ((Page) itemToDelete).getBulletinOwnerID();
        }
        else if (itemToDelete instanceof Picture)
        {
            // Pictures are checked before the general branch, so they never reach it.
            agg = new Aggregate("AGGREGATE");
 	    try 
	    {       
        	    currentPageId = ((Page)itemToDelete.getParent()).getTrackID();
        	    currentBltId = ((Page)itemToDelete.getParent()).getBulletinOwnerID();
	     }
	     catch (Throwable ex)
	     {
	        System.out.println("Got an error when trying to ge the pgId and BltID from itemToDelete Picture");
	     }	
        }
        else
        {
            agg = new Aggregate("AGGREGATE");
            
            try 
            {                
		currentPageId = ((Page)itemToDelete.getParent()).getTrackID();
                currentBltId = ((Page)itemToDelete.getParent()).getBulletinOwnerID();
	    }
	    catch (Throwable ex)
	     {
                    System.out.println("Got an error when trying to ge the pgId and BltID from itemToDelete Integer 2");
             }
        }

        agg.add(new Element("ACTION", ACTION_DELETE));
        agg.add(new Element("GROUPID", String.valueOf(groupToDeleteIn)));

	// A Picture supplies its own track id. Any other item is cast to AsynchronouslySavable, so it
	// must implement it.
	if (itemToDelete instanceof Picture)
        {
        agg.add(new Element("TRACKID", String.valueOf(((Picture)itemToDelete).getTrackID())));
 	if (currentBltId != -1)
        	agg.add(new Element("BLTTRACKID", String.valueOf(currentBltId)));
	if (currentPageId != -1)
        	agg.add(new Element("PAGETRACKID", String.valueOf(currentPageId)));
	}
	else
	{
        agg.add(new Element("TRACKID", String.valueOf(((AsynchronouslySavable)itemToDelete).getTrackID())));
	if (currentBltId != -1)
        	agg.add(new Element("BLTTRACKID", String.valueOf(currentBltId)));
	if (currentPageId != -1)
        	agg.add(new Element("PAGETRACKID", String.valueOf(currentPageId)));
	}

            message.add(agg);
            return message;
        }


    /**
     * Builds the aggregate for one media item of a page. It returns null for an unknown type or
     * when nothing of the item needs sending, and callers must skip a null result. IOException
     * from archiving an image propagates to the caller.
     */
    public Aggregate createMediaItemAgg(MediaItem mediaItem, String action) throws IOException
    {
        Aggregate mediaItemAgg = null;

	// Type 2 is a slide show
	if (mediaItem.getType() == 2)
	{
        	Aggregate imageAgg = null;
        	Aggregate imagemediaAgg = null;
        	// On an add the aggregate is always returned. On a modify it starts out unreturnable
        	// and is returned only once one picture turns out dirty.
        	boolean onePicDirty = true;

        	Vector imageDataset = mediaItem.getSlideShow();
        	int imageCount = imageDataset.size();
        	Picture currentImage;

		imageAgg = new Aggregate("IMAGEMEDIA");
		// A modify marks the slide show itself with no action, so that only dirty pictures inside
		// it carry their own ACTION.
		if (action.equals(ACTION_MODIFY))
		{
			onePicDirty = false;
			imageAgg.add(new Element("ACTION", ACTION_NOACTION));
		}
        	imageAgg.add(new Element("MEDIAREF", "2"));
        	Rect mediaRegion = mediaItem.getBoundingRect();
        	imageAgg.add(new Element("REGION", new Rectangle(mediaRegion.x, mediaRegion.y, mediaRegion.width, mediaRegion.height)));

        	for(int j = 0; j < imageCount; j++)
        	{
            		currentImage = (Picture)imageDataset.elementAt(j);

            		// On an add every picture is archived and sent, dirty or not.
            		if(action.equals(ACTION_ADD))
            		{

                		imagemediaAgg = new Aggregate("BINMEDIA");
                		imagemediaAgg.add(new Element("MEDTYPE", "2"));

                // Archive the image and send it as a byte array
                		byte currentImageArray[] = Archivers.imageArchiver(currentImage);
                		imagemediaAgg.add(new Element("BINDATA", currentImageArray, currentImageArray.length));

            		}
            		else if((action.equals(ACTION_MODIFY)) && ((currentImage).getDirty()))
            		{
				onePicDirty = true;
             	   		imagemediaAgg = new Aggregate("BINMEDIA");
               			 // Aggregate for the slide images... we need a track, slot and the ready image
               			 // only added if they were changed....
                		imagemediaAgg.add(new Element("MEDTYPE", "2"));
                		imagemediaAgg.add(new Element("TRACKID", String.valueOf((currentImage.getTrackID()))));

                		byte currentImageArray[] = Archivers.imageArchiver(currentImage);
                		imagemediaAgg.add(new Element("BINDATA", currentImageArray, currentImageArray.length));
                		imagemediaAgg.add(new Element("ACTION", action));
            		}

            		else if(action.equals(ACTION_MODIFY) && (!(currentImage).getDirty()))
            		{
            // Don't send anything... saves a trip to the server
            			continue;
            		}

		 	imageAgg.add(imagemediaAgg);
        	}
		// On a modify where no picture is dirty the method returns null, so the slide show is left
		// out of the page.
		if (onePicDirty)
                    mediaItemAgg = imageAgg;
		return mediaItemAgg;
	}
        // Type 5 is a comment
        else if(mediaItem.getType() == 5)
        {
            int numcomments = 0;
            Vector comments = null;
            boolean oneCommentDirty = true;

            comments = mediaItem.getMediaData();
            numcomments = comments.size();

            Aggregate commentAgg =  new Aggregate("COMMENTMEDIA");
            // On a modify the comment block is identified by its own TRACKID and marked with no
            // action. Only the comments added below change anything.
            if (action.equals(ACTION_MODIFY))
	    {
	            commentAgg.add(new Element("TRACKID", String.valueOf(mediaItem.getTrackID())));
		    oneCommentDirty = false;
		    commentAgg.add(new Element("ACTION", ACTION_NOACTION));
		}
            commentAgg .add(new Element("MEDIAREF", "5"));

            Rect commentRegion = mediaItem.getBoundingRect();
            commentAgg.add(new Element("REGION", new Rectangle(commentRegion.x, commentRegion.y, commentRegion.width, commentRegion.height)));
            // The comments are walked only on an add, or on a modify where the comment block
            // itself is dirty. A clean block under a modify yields null.
            if( (action.equals(ACTION_MODIFY) && mediaItem.getDirty()) || action.equals(ACTION_ADD))
            {
	            for (int i = 0; i < numcomments; i++)
	            {
            		Comment tempComment = (Comment)(comments.elementAt(i));
	                    // Only dirty comments are sent, on an add as well as on a modify.
	                    if (tempComment.getDirty())
	                    {
	                        Aggregate comAgg = new Aggregate("COMMENT");
	                        if (action.equals(ACTION_MODIFY))
				{
		            		comAgg.add(new Element("TRACKID", String.valueOf(tempComment.getTrackID())));
              				// Under a modify each dirty comment carries its own TRACKID with
              				// ACTION_ADD, not ACTION_MODIFY.
              				comAgg.add(new Element("ACTION", ACTION_ADD));
				}

              			comAgg.add(new Element("MEMID", String.valueOf(tempComment.getMemID())));
              			byte tempStringArray[] = (tempComment.getString()).getBytes();
              			if(tempStringArray.length > 0)
                			comAgg.add(new Element("BINDATA", tempStringArray, tempStringArray.length));
		      			commentAgg.add(comAgg);
				oneCommentDirty = true;
		    	   }
            	}
	    }
	    // On an add the block is returned even when no comment was dirty or the list is empty.
	    if (oneCommentDirty)
            	mediaItemAgg = commentAgg;
        }
        // Type 4 is a text item
        else if(mediaItem.getType() == 4)
        {
            Aggregate mitemagg = new Aggregate("TEXTMEDIA");

            mitemagg.add(new Element("MEDIAREF", "4"));
            // A dirty item under a modify is sent with its track id and the modify action.
            if(action.equals(ACTION_MODIFY) && (mediaItem.getDirty()))
            {
            	mitemagg.add(new Element("TRACKID", String.valueOf(mediaItem.getTrackID())));
            	mitemagg.add(new Element("ACTION", action));
      	     }
            else if(action.equals(ACTION_MODIFY) && (!(mediaItem.getDirty())))
            {
		// Set the nostate here
             	mitemagg.add(new Element("TRACKID", String.valueOf(mediaItem.getMediaItemId())));
             	mitemagg.add(new Element("ACTION", ACTION_NOACTION));
            }
            // A text item is returned only on an add or as a dirty item under a modify. In every
            // other case the method returns null, including after the no-action branch above.
            if((action.equals(ACTION_MODIFY) && mediaItem.getDirty()) || action.equals(ACTION_ADD))
            {
                 if(mediaItem.getMediaFont() != null)
                  	mitemagg.add(new Element("FONT", mediaItem.getMediaFont()));

                 if(mediaItem.getMediaTextSize() != -1)
                 	mitemagg.add(new Element("TEXTSIZE", String.valueOf(mediaItem.getMediaTextSize())));

                 if(mediaItem.getMediaForeColor() != -1)
                 	mitemagg.add(new Element("FORECOLOR", String.valueOf(mediaItem.getMediaForeColor())));

                 if(mediaItem.getMediaBackColor() != -1)
                	mitemagg.add(new Element("BACKCOLOR", String.valueOf(mediaItem.getMediaBackColor())));

                 Rect textItemRegion = mediaItem.getBoundingRect();
              	mitemagg.add(new Element("REGION", new Rectangle(textItemRegion.x, textItemRegion.y, textItemRegion.width, textItemRegion.height)));

           		if(mediaItem.getData() != null)
           		{
            			byte rtfItemCreateAgg[] =  mediaItem.getData();
		 			if(rtfItemCreateAgg.length > 0)
                 			mitemagg.add(new Element("BINDATA", rtfItemCreateAgg, rtfItemCreateAgg.length));

           		}
			mediaItemAgg = mitemagg;
            }
        }
 	// Type 6 is a title item
 	else if(mediaItem.getType() == 6)
        {
            Aggregate mitemagg = new Aggregate("TITLEMEDIA");
            mitemagg.add(new Element("MEDIAREF", "6"));
            if(action.equals(ACTION_MODIFY) && (mediaItem.getDirty()))
            {
            	mitemagg.add(new Element("TRACKID", String.valueOf(mediaItem.getTrackID())));
            	mitemagg.add(new Element("ACTION", action));
      	     }
            else if(action.equals(ACTION_MODIFY) && (!(mediaItem.getDirty())))
            {
		// Set the nostate here
             	mitemagg.add(new Element("TRACKID", String.valueOf(mediaItem.getMediaItemId())));
             	mitemagg.add(new Element("ACTION", ACTION_NOACTION));
            }
            // The same rule holds for title items: a clean title under a modify returns null.
            if((action.equals(ACTION_MODIFY) && mediaItem.getDirty()) || action.equals(ACTION_ADD))
            {
                 if(mediaItem.getMediaFont() != null)
                  	mitemagg.add(new Element("FONT", mediaItem.getMediaFont()));

                 if(mediaItem.getMediaTextSize() != -1)
                 	mitemagg.add(new Element("TEXTSIZE", String.valueOf(mediaItem.getMediaTextSize())));

                 if(mediaItem.getMediaForeColor() != -1)
                 	mitemagg.add(new Element("FORECOLOR", String.valueOf(mediaItem.getMediaForeColor())));

                 if(mediaItem.getMediaBackColor() != -1)
                	mitemagg.add(new Element("BACKCOLOR", String.valueOf(mediaItem.getMediaBackColor())));

                 Rect textItemRegion = mediaItem.getBoundingRect();
              	mitemagg.add(new Element("REGION", new Rectangle(textItemRegion.x, textItemRegion.y, textItemRegion.width, textItemRegion.height)));

           		if(mediaItem.getData() != null)
           		{
            			byte rtfItemCreateAgg[] =  mediaItem.getData();
		 			if(rtfItemCreateAgg.length > 0)
                 			mitemagg.add(new Element("BINDATA", rtfItemCreateAgg, rtfItemCreateAgg.length));

           		}
			mediaItemAgg = mitemagg;
            }
        }
        // Any type other than 2, 4, 5 or 6 yields null.
        return(mediaItemAgg);
    }
}
