/*
 * Routes a reply message to the builder for its payload. processMessage checks STATUS codes across
 * the tree, then steps to the root's second child, which is passed to handleRequest, and
 * handleRequest picks a builder by its tag. Results are a Bulletin, a Page, a bulletin board
 * object or fixed Integer codes. A BinLabException from the status check or a builder is returned
 * as the reply object instead of being thrown.
 */
package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.familynet.MediaItem;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.Message;
import binary.message.TagTypes;


public class ReplyMessageProcessor {  //This is the walker thru our message tree

    /**
     * Walks each sibling from messageTree and recurses into every aggregate's children. The first
     * aggregate whose STATUS element holds a non-zero int throws with that int as the code.
     * Otherwise it returns true. A null tree throws 801, and so does the child of any aggregate
     * whose getChild returns null.
     */
    private boolean checkStatus(TagTypes messageTree) throws BinLabException {

		TagTypes tagType = null;
		Aggregate aggregate;
		boolean status = true;


		if(!(messageTree == null)) {

			tagType = messageTree;
			while( tagType != null ){
				if( (tagType.isAggregate())) {
					aggregate = (Aggregate) tagType;
					Element statusElement = aggregate.get("STATUS"); // a non-zero status is an error code
					if(statusElement != null) {
						int errorCode = statusElement.getInt();
						if(errorCode == 0) { // all is good
						}
						else {
							throw new BinLabException("This is not a good message received",
							                             errorCode);

						}
					}
					checkStatus(tagType.getChild());
				}
                tagType = tagType.getNext();
			}
		}
		else{
			throw new BinLabException("No aggregate in reply message",
							                             801);
		}

       return status;
	}

	public Object processMessage(Message messageTree, ServiceRegistry registry){
        Element elem = null;
        TagTypes tagType = null;
        Object reply = null;

        try {
            // A null or empty message throws 206; the outer catch only prints it, so the caller
            // gets null.
            if(messageTree == null) {
                throw new BinLabException("This is not a good message received",
                                          206);
	    }
            else {
                tagType = (messageTree);
                    if( (tagType.isAggregate()) ){
                        if(((Aggregate)tagType).isEmpty()) {
                            throw new BinLabException("This is not a good message received",
                                                      206);
                        }
						else {
                            try {

                                    // checkStatus returns true or throws, so this always moves to
                                    // the first child, and the next line moves to its sibling. If
                                    // there is no sibling, handleRequest fails outside the
                                    // BinLabException catch and the reply stays null.
                                    if( checkStatus(messageTree) ){
										tagType = tagType.getChild();
                                    }

									tagType = tagType.getNext(); // skip past the status tree
                                    reply = handleRequest((Aggregate)tagType, registry);
                                }
                                catch( BinLabException e ) {
                                	// The exception object itself becomes the reply, so callers
                                	// must check the returned type.
                                	reply = e;
                                }
                            }
                        }

                        if( (tagType.isElement()) ){
                            elem = (Element)tagType;
                        }
                        if( (tagType.isUnknown()) ){
			Debug.out("have an unknown tag here", 1);
                        }
                    }
		}catch(Throwable e){
			e.printStackTrace();
		}

       return reply;
    }


    /**
     * Dispatches on the tag, ignoring case. BULLETINALIAS and COMMENT return fixed Integer codes
     * without reading the aggregate. The media tags return the new item's id as an Integer, and
     * BINMEDIA returns Integer 1000008 when handleBinMedia gives null. Any other tag throws 802.
     */
    public Object handleRequest(Aggregate request, ServiceRegistry registry ) throws BinLabException {

        Object processedItem = null;
        String tag = request.getTag();


		if(tag == null) {

            	throw new BinLabException("Unknown request aggregate: no tag",
                                          206);
        }

		if(tag.equalsIgnoreCase("BLTBOARD")) {

            processedItem = new RepBltBoardHandler().handle(request);

		} else if(tag.equalsIgnoreCase("BULLETINALIAS")) {

			processedItem = new Integer(1000006);

        } else if(tag.equalsIgnoreCase("COMMENT")) {

			processedItem = new Integer(1000007);

        } else if(tag.equalsIgnoreCase("PAGE")) {

			processedItem = new RepPageHandler().handle(request, registry);

        } else if(tag.equalsIgnoreCase("BLT")) {

            processedItem = new RepBltHandler().handle(request);

        } else if(tag.equalsIgnoreCase("AGGREGATE") ||
                     tag.equalsIgnoreCase("TEXTMEDIA") ||
			         tag.equalsIgnoreCase("TITLEMEDIA")) {

		MediaItem mediaItem = new RepAggHandler().handle(request, registry);
	
		processedItem = new Integer(mediaItem.getMediaItemId());

	    } else if(tag.equalsIgnoreCase("BINMEDIA")) {

			processedItem = new RepAggHandler().handleBinMedia(request, registry);

            	if(processedItem == null) {

                	processedItem = new Integer(1000008);
            	}
        	}
		else {
		    throw new BinLabException("Unknown request aggregate: no tag",
                                          802);
        }
		return processedItem;
	}
}
