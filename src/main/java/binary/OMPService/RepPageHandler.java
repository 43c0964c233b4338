/*
 * Builds a Page from a page reply aggregate by walking its children. Elements set ids, page
 * number, font and colours, and each child aggregate is converted by RepAggHandler into a media
 * item that is added to the page in message order. The registry is only passed on to
 * RepAggHandler. Validation or conversion failures raised while a tag is current leave as a
 * BinLabException with code 605.
 */
package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.familynet.Page;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.TagTypes;

import java.util.Vector;


public class RepPageHandler {

	public Page handle ( Aggregate message, ServiceRegistry registry ) throws BinLabException {

		Element element;
		TagTypes tagType = null;
		Aggregate aggregate;
		Page thisPage = new Page();
		boolean handledMediaItem = false;
        // Starts at message and afterwards holds the last media-item aggregate handled; the walk
        // resumes from its sibling when the elements after it run out.
        TagTypes theOneBeforeChild = message;

		try {

			tagType = message.getChild();

			while( tagType != null ){

				if( (tagType.isElement()) ){
					element = (Element)tagType;
					String elementTag = element.getElementTag();
					if( elementTag.equalsIgnoreCase("TRACKID") ) {
						int tempID  = element.getInt();
						// Every numeric check in this loop rejects zero and negatives, except
						// PAGENUM, which allows 0. The specific codes thrown are replaced by 605
						// in the outer catch.
						if(tempID > 0) {
							thisPage.setPageID(tempID);
						}
						else {
							throw new BinLabException("Page had no TRACKID cannot process.",
							                             601);
						}
					}
					else if( elementTag.equalsIgnoreCase("BLTID")) {
						int tempID  = element.getInt();
						if(tempID > 0) {
							thisPage.setBulletinOwnerID(tempID);
						}
						else {
							throw new BinLabException("Page had no BLTID cannot process.",
							                             204);
						}
					  }
					else if( elementTag.equalsIgnoreCase("PAGENUM")) {
						int pageNum  = element.getInt();
						if(pageNum > -1) {
							thisPage.setPageNum(pageNum);
						}
						else {
							throw new BinLabException("Page had no PAGENUM cannot process.",
							                             628);
						}
					  }
					else if( elementTag.equalsIgnoreCase("MEMID")) {
						int tempID  = element.getInt();
						if(tempID > 0) {
							thisPage.setAuthorID(tempID);
						}
						else {
							throw new BinLabException("Page had no AuthorID cannot process.",
							                             604);
						}
					  }
					else if( elementTag.equalsIgnoreCase("FONT")) {
						thisPage.setPageFont(element.getElementData());
					  }
					else if( elementTag.equalsIgnoreCase("FONTSIZE")) {
						int fontSize  = element.getInt();
						if(fontSize > 0) {
							thisPage.setPageFontSize(fontSize);
						}
						else {
							throw new BinLabException("Page had no FONTSIZE cannot process.",
							                             206);
						}
					}
					else if( elementTag.equalsIgnoreCase("FORECOLOR")) {
						int foreColor  = element.getInt();
						// A colour of 0 is refused just like a negative one.
						if(foreColor > 0) {
							thisPage.setPageForeColor(foreColor);
						}
						else {
							throw new BinLabException("Page had no FORECOLOR cannot process.",
							                             206);
						}
					}
					else if( elementTag.equalsIgnoreCase("BACKCOLOR")) {
						int backColor  = element.getInt();
						if(backColor > 0) {
							thisPage.setPageBackColor(backColor);
						}
						else {
							throw new BinLabException("Page had no BACKCOLOR cannot process.",
							                             206);
						}
					}
		                    else if( elementTag.equalsIgnoreCase("ACCESS")) {
			// Failures here, including the single-space exception, are absorbed by the inner
			// catch, which prints a line and leaves the access list unset. A missing vector
			// becomes a one-entry list of Integer 0 before it is copied into a
			// netscape.util.Vector.
			try{
                    	String access  = element.getElementData();
                    	if(access.equals(" ")) {
				Debug.out("ERROR -- page had no Access List", 1);
                    		throw new BinLabException("Page had no Access List cannot process.",
                    		                            504);
                    	}

				Vector accessList = (element.getVector());
				if( (accessList == null) ){
					accessList = new Vector();
					accessList.addElement(new Integer(0));
				}
				netscape.util.Vector temp = new netscape.util.Vector();
				for( int a = 0; a < accessList.size(); a++ ){
					temp.addElement(accessList.elementAt(a));
				}
				thisPage.setAccessList(temp);
			}
			catch(Throwable e){
				System.out.println("Page got a bad access tag until all are using vectors");
			}
                    }

					tagType = tagType.getNext();
					if(((tagType==null) & handledMediaItem)){
						// the elements ran out after a media item, so carry on
						// with the sibling of the last media item handled
						theOneBeforeChild = theOneBeforeChild.getNext();
						if(theOneBeforeChild != null){
							tagType = theOneBeforeChild;
						}
					}
					else if( (tagType != null) && (tagType.isUnknown()) ){
						int temp = tagType.getTagType();
						Debug.out("Got a bad tag of type: "+ String.valueOf(temp), 1);
					}
				}
				else if( (tagType.isAggregate()) ){
					aggregate = (Aggregate) tagType;

					/* I am adding this aggragate to the page */
					thisPage.addMediaItem(new RepAggHandler().handle(aggregate, registry));
					theOneBeforeChild = tagType;
					handledMediaItem = true;
					tagType = tagType.getNext();
				}
				else tagType = tagType.getNext();
			}

			//Page done - should return to calling process at this point
		} catch (Throwable e) {
			// When tagType is null, the exception is dropped and the partly built page is
			// returned.
			if(tagType != null) {
				Debug.out("Something went wrong when building the page.", 1);
				e.printStackTrace();
				throw new BinLabException("Page cannot be processed.",
				                             605);
			}
			else {

				// do nothing we walked through whole message and got it done
			}
		}
		return thisPage;
	}
}
