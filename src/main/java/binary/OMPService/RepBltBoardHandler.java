/*
 * Builds a BulletinBoard from a bulletin board reply aggregate. It skips children up to the first
 * BULLETINALIAS, then converts each BULLETINALIAS sibling with RepBltHandler and adds the result.
 * Other aggregates are logged and skipped.
 */
package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.familynet.Bulletin;
import binary.familynet.BulletinBoard;
import binary.message.Aggregate;
import binary.message.Element;
import binary.message.TagTypes;

public class RepBltBoardHandler
{
	public Object handle(Aggregate theReplyAggregate)
	{
		BulletinBoard bulletinBoardData = null;
		Element theReplyElement = null;
		Aggregate theBulletinAliasAggregate = null;
		
		try
		{
			bulletinBoardData = new BulletinBoard();
			
			theReplyElement = theReplyAggregate.get("REQID");
			if (theReplyElement != null)
			{
				theReplyElement.getInt();
			}
		
			TagTypes currentTag = theReplyAggregate.getChild();
			// Every child up to the first BULLETINALIAS is cast to Aggregate; a non-aggregate
			// child, or no BULLETINALIAS at all, ends in an exception caught below.
			String aggregateTag = ((Aggregate)currentTag).getTag();
			
			while (!aggregateTag.equalsIgnoreCase("BULLETINALIAS"))
			{
				currentTag = currentTag.getNext();
				aggregateTag = ((Aggregate)currentTag).getTag();
			}
				
			while (currentTag != null)
			{
				theBulletinAliasAggregate = (Aggregate)currentTag;
				aggregateTag = theBulletinAliasAggregate.getTag();
				
				if (aggregateTag.equalsIgnoreCase("BULLETINALIAS"))
					{
						try
						{
							// build the bulletin and add it to the bulletin board
							RepBltHandler repBulletinHandler = new RepBltHandler();
							Bulletin bulletinData=null;
							bulletinData=repBulletinHandler.handle(theBulletinAliasAggregate);
							Debug.out("Its bullID is: " + bulletinData.getTrackID(), 1);
							bulletinBoardData.addBulletin(bulletinData);
						}						
						catch(BinLabException b)
						{
							// A bulletin rejected with BinLabException is left off the board, and
							// the walk continues with the next sibling.
							Debug.out("Got a bulletin that was bad. Don't store!", 1);
						}
						currentTag = currentTag.getNext();
					}
					else
					{
						Debug.out(" Got something other than a BULLETINALIAS, it was a: " + aggregateTag, 1);
						currentTag = currentTag.getNext();
					}
				}
				bulletinBoardData.getNumBulletins();
			}
			catch (Throwable t)
			{
			}
			// Failures are swallowed, so the caller gets the board with whatever bulletins were
			// added before the failure, or null if the BulletinBoard constructor threw.
			return bulletinBoardData;
	}
}
