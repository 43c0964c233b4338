/*
 * Decodes a bitmap reply aggregate into a Picture by writing its BINDATA bytes to a cache item
 * named after its TRACKID and loading the picture from that file.
 */
package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Element;

import netscape.application.Picture;

public class RepBitmapHandler
{
	public Picture handle(Aggregate oAggregate, ServiceRegistry registry) throws BinLabException
	{
		Picture returnData = new Picture();
		Element currentElement = null;
		try 
		{
			currentElement = oAggregate.get("LENGTH");
			currentElement.getInt();
		
			currentElement = oAggregate.get("BINDATA");	
			byte[] pbData = currentElement.getBinaryData();
			
			currentElement = oAggregate.get("TRACKID");
			int nTrackID = currentElement.getInt();
			returnData = Picture.pictureFromFile(
				registry.getCache().newCacheItem(String.valueOf(nTrackID), pbData));
			returnData.setTrackID(nTrackID);
			// Marked not dirty because its content is exactly the data just received.
			returnData.setDirty(false);
		}
		catch (Exception e)
		{
			// Simple error handling
			Debug.out(e.toString(), 1);
		    // Any Exception on the way is logged and rethrown as BinLabException code 700.
		    throw (new BinLabException("Picture cannot be processed.", 700)); 
 		}
		return returnData;
	}
}
