/*
 * Turns a bulletin reply aggregate into a Bulletin by walking its children in order and copying
 * each recognised element onto one Bulletin object. Element tags choose a setter. A BINMEDIA child
 * aggregate is decoded by RepThumbnailHandler into the thumbnail, and a BULLETINALIAS aggregate is
 * entered so that its children are read as bulletin fields. PAGE elements are gathered into a
 * local vector, first sized by countPages, and stored as the order page list only after the walk
 * ends. Validation failures and other errors raised while a tag is current leave as a
 * BinLabException with code 510.
 */
package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.familynet.Bulletin;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.TagTypes;

import netscape.application.Picture;
import netscape.util.Vector;


public class RepBltHandler {

    /**
     * Tag names are matched ignoring case, and a repeated tag calls its setter again, except PAGE,
     * which appends. Fields whose tags never appear are left as the Bulletin constructor set them.
     */
    public Bulletin handle (Aggregate message) throws BinLabException {


        Element element;
        TagTypes tagType = null;
        Aggregate aggregate;
        // Holds one entry per PAGE element, in message order. At the first PAGE it is replaced
        // once by the empty, presized vector from countPages.
        Vector pageVector = new Vector();
        boolean numPagesFound = false;

        Bulletin thisBlt = new Bulletin();

        try {

            tagType = message.getChild();

            while( tagType != null ){

                if( (tagType.isElement())) {
                    element = (Element)tagType;
                    String elementTag = element.getElementTag();
                    if( elementTag.equalsIgnoreCase("TRACKID")) {
                    	int tempID  = element.getInt();
                    	// A zero or negative id is refused. The caller never sees code 500,
                    	// because the outer catch replaces it with 510; the same holds for every
                    	// code thrown inside this loop.
                    	if(tempID > 0) {
                    		thisBlt.setTrackID(tempID);
                    	}
                    	else {
                    		throw new BinLabException("Bulletin had no TRACKID cannot process.",
                    		                            500);
                    	}
                    }
                    else if( elementTag.equalsIgnoreCase("NAME")) {
                    	int tempID  = element.getInt();
                    	if(tempID > 0) {
                    		thisBlt.setAuthorID(tempID);
                    	}
                    	else {
                    		throw new BinLabException("Bulletin had no NAME/MEMID cannot process.",
                    		                     317);
                    	}
                    }
                    else if( elementTag.equalsIgnoreCase("THUMBNAILID")) {
                    	int tempID  = element.getInt();
                    	// A non-positive thumbnail id is ignored, not refused. If no Picture
                    	// exists yet, an empty one is created to hold the id; a later BINMEDIA
                    	// aggregate replaces it with a decoded Picture.
                    	if(tempID > 0) {
				Picture pic = thisBlt.getBulletinThumbNail();
				if( pic == null ){
					pic = new Picture();
					thisBlt.setBulletinThumbNail(pic);
				}
                    	pic.setTrackID(tempID);
                    	}
                    }
                    else if( elementTag.equalsIgnoreCase("BINDATA")) {
                    	// The bytes are decoded with the platform default charset and become the
                    	// bulletin title.
                    	String description = new String( element.getBinaryData());
				Debug.out("Description is: "+description, 1);
                    	thisBlt.setBulletinTitle( description );
                    }
                    else if( elementTag.equalsIgnoreCase("LASTMODDT")) {
                    	String date  = element.getElementData();
                    	// Only a value that is exactly one space is treated as missing here and in
                    	// the similar checks below.
                    	if(!(date.equals(" "))) {
                    		thisBlt.setLastModDate(date);
                    	}
                    	else {
                    		throw new BinLabException("Bulletin had no DATE cannot process.",
                    		                            504);
                    	}
                    }
                    else if( elementTag.equalsIgnoreCase("MAGNET")) {
                        String location  = element.getElementData();
                        if(!(location.equals(" "))) {
                            thisBlt.setMagnet(location);
                        }
                        else {
                            throw new BinLabException("Bulletin had no MAGNET cannot process.",
                                                        504);
                        }
                    }
                    else if( elementTag.equalsIgnoreCase("INPROGRESS")) {
                        String workingOn  = element.getElementData();
                        if(!(workingOn.equals(" "))) {
                                        // Any other value, such as "yes" or "1", sets the flag to
                                        // false; "TRUE" in any letter case sets it to true.
                                        if(workingOn.equalsIgnoreCase("true")){
                                            thisBlt.setWorkInProgress(true);
                                        }
                                        else{
                                            thisBlt.setWorkInProgress(false);
                                        }
                                        }
                                        else {
                            throw new BinLabException("Bulletin had no MAGNET cannot process.",
                                                        504);
                        }
			}
                    else if( elementTag.equalsIgnoreCase("ACCESS")) {
			// This inner catch absorbs every failure in the ACCESS branch, including the
			// single-space exception below. A bad access tag therefore only prints a line, leaves
			// the access list unset, and the walk goes on.
			try{
                    	String access  = element.getElementData();
                    	if(access.equals(" ")) {
				Debug.out("ERROR -- bulletin had no Access List", 1);
                    		throw new BinLabException("Bulletin had no Access List cannot process.",
                    		                            504);
                    	}

			java.util.Vector accessList = element.getVector();
			// A missing vector becomes a one-entry list holding Integer 0, and the entries are
			// then copied into the netscape.util.Vector the bulletin takes.
			if( (accessList == null) ){
				accessList = new java.util.Vector();
				accessList.addElement(new Integer(0));
			}
			Vector temp = new Vector();
			for( int a = 0; a < accessList.size(); a++ ){
				temp.addElement(accessList.elementAt(a));
			}
			thisBlt.setAccessList(temp);

			}
			catch(Throwable e){
				System.out.println("Got a bad access tag until all are usning vectors");
			}
                    }
                     else if( elementTag.equalsIgnoreCase("XLOC")) {
                    	int xloc  = element.getInt();
                    	// Zero is accepted; a negative value is skipped and leaves the coordinate
                    	// as it was.
                    	if(xloc > -1) {
                    		thisBlt.setxLoc(xloc);
                    	}
                    	else {
                    	    // We don't have to complain if there is no xLoc
                    	}
                    }
                    else if( elementTag.equalsIgnoreCase("YLOC")) {
                    	int yloc  = element.getInt();
                    	if(yloc > -1) {

                    		thisBlt.setyLoc(yloc);
                    	}
                    	else {
                    	    // We don't have to complain if there is no y Loc
                    	}
                    }
                    else if( elementTag.equalsIgnoreCase("PAGE")) {
                    	// This is true only at the first PAGE. For children PAGE, PAGE, NAME,
                    	// PAGE, BINMEDIA, countPages starts at this tag, counts 3 and stops at the
                    	// aggregate.
                    	if( (!numPagesFound) && (pageVector.size() == 0) ){
				/*
				 * this means this is the first page, so see how big
				 * the order page list has to be
				 */
				pageVector = countPages(tagType);
				numPagesFound = true;

			}

                    	String pageNum  = element.getElementData();
                    	if(!(pageNum.equals(" "))) {

				// Each PAGE adds its whole vector as a single entry, so two PAGE elements carrying
				// [a,b] and [c] give [[a,b],[c]].
				java.util.Vector pageNumList = element.getVector();
				Vector passedinPageList;
				// Unlike ACCESS, a missing vector is refused here rather than defaulted.
				if( (pageNumList == null) ){
				throw new BinLabException("Bulletin had no PAGE/PageNUM cannot process.",
                                     628);
				}
				else{
					passedinPageList = new Vector();
					for( int it = 0;  it < pageNumList.size(); it++ ){
						passedinPageList.addElement(pageNumList.elementAt(it));
					}
				}

                    		pageVector.addElement(passedinPageList);

                    	}
                    	else {
					throw new BinLabException(
                    		    "Bulletin had no PAGE/PageNUM cannot process.",
                    		    628);
                    	}

                    }
                                    else if( elementTag.equalsIgnoreCase("BLOCKEDMEMS")) {
                    	String recipientList  = element.getElementData();
                    	// This follows the ACCESS pattern but has no inner catch, so a
                    	// single-space value fails the whole bulletin with code 510.
                    	if(recipientList.equals(" ")) {
				Debug.out("ERROR -- bulletin had no Recipient List", 1);
                    		throw new BinLabException("Bulletin had no Recipient List cannot process.",
                    		                            504);
                    	}
			java.util.Vector blockedList = element.getVector();
			if( (blockedList == null) ){
				blockedList = new java.util.Vector();
				blockedList.addElement(new Integer(0));
			}
			Vector temp = new Vector();
			for( int it = 0; it < blockedList.size(); it++ ){
				temp.addElement(blockedList.elementAt(it));
			}
			thisBlt.setBlockedRecipientList(temp);
                    }
                    else if( elementTag.equalsIgnoreCase("BLTIDLIST")) {
                    	String idList  = element.getElementData();
                    	if(idList.equals(" ")) {
				Debug.out("ERROR -- bulletin had no id List", 1);
                    		throw new BinLabException("Bulletin had no BltId List cannot process.",
                    		                            504);
                    	}

			java.util.Vector bltIdList = element.getVector();
			if( (bltIdList == null) ){
				bltIdList = new java.util.Vector();
				bltIdList.addElement(new Integer(0));
			}
			Vector temp = new Vector();
			for( int it = 0; it < bltIdList.size(); it++ ){
				temp.addElement(bltIdList.elementAt(it));
			}
			thisBlt.setGroupIdList(temp);
                    }

                    // Every tag but BULLETINALIAS moves on to the next sibling.
                    tagType = tagType.getNext();
                }
                else if( (tagType.isAggregate())) {
                    aggregate = (Aggregate) tagType;
                    String tagName = aggregate.getTag();
                    if( tagName.equalsIgnoreCase("BINMEDIA")) {
			// MEDTYPE is read, but its value chooses nothing; the whole aggregate is handed to
			// RepThumbnailHandler.
			Element element1 = aggregate.get("MEDTYPE");
				int medtype = element1.getInt();
                    			// A decoding failure is only logged, so the bulletin keeps any
                    			// thumbnail it already had and the walk continues.
                    			try{
						Picture p = (new RepThumbnailHandler()).handle(aggregate);
                    				thisBlt.setBulletinThumbNail(p);
						thisBlt.getBulletinThumbNail().setDirty(false);
					}catch(Exception e){
						Debug.out(e.toString(), 1);
					}
                        tagType = tagType.getNext();
                    }
                    else if( tagName.equalsIgnoreCase("BULLETINALIAS")) {
                        // The walk descends into the alias instead of moving on. When its children
                        // run out, tagType becomes null and the loop ends, so siblings after the
                        // alias are never read.
                        tagType = tagType.getChild();
                    }
                    else tagType = tagType.getNext();
                }
                else if( (tagType.isUnknown())) {
			int temp = tagType.getTagType();
			Debug.out("Got a bad tag of type: "+ String.valueOf(temp), 1);
			tagType = tagType.getNext();
                }

            }
        } catch (Throwable e) {
            // A failure raised before any child was reached, while tagType is still null, is
            // dropped, and the partly built bulletin is returned.
            if(tagType != null) {
                     e.printStackTrace();
                     throw new BinLabException("Bulletin cannot be processed.",

                                               510);
            }
        }
	// This runs on every normal return, so a bulletin without PAGE tags gets an empty list.
	thisBlt.setnOrderPageList(pageVector);

	return thisBlt;
    }
    /**
     * Counts the PAGE elements from te onward and stops at the first aggregate, unknown tag or end
     * of the siblings. It returns an empty Vector with that count as its initial capacity, without
     * filling it or moving te.
     */
    private Vector countPages( TagTypes te ){

	int counter = 0;
	TagTypes tagType = te;
	// Note: The following code assumes that if we get
	// to a page, that the different types of pages
	// are contiguous in the message

	while( ( (tagType != null) &&
		 !(tagType.isAggregate()) &&
		 !(tagType.isUnknown()) ) ){
		if( (tagType.isElement()) ){
		   if( ((Element)tagType).getElementTag().equalsIgnoreCase("PAGE")) {
		     counter++;
		   }
		   tagType = tagType.getNext();
		}
	}

	Vector pageList = new Vector(counter);
	return pageList;
    }

}
