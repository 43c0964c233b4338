/*
 * Turns save, fetch and delete requests for bulletins, pages, comments, media items and pictures
 * into asynchronous server requests. Each request method builds a DBConnect for the registry's
 * current member and looks up a RequestMsgBuilder method by reflection. It attaches that method,
 * its argument array, the messageID and a callback, then queues the DBConnect with the shared
 * ConnectionManager. The reply later reaches the FSIReceiver through that callback rather than as
 * a return value. processData parses an already received reply directly, and the single-result
 * variants throw NotSupportedException.
 */
package binary.OMPService;

import binary.DBConnect.ConnectionManager;
import binary.DBConnect.DBConnect;
import binary.DBConnect.MessageCallback;
import binary.DBConnect.StreamCallback;
import binary.exceptions.Debug;
import binary.familynet.Bulletin;
import binary.familynet.BulletinBoard;
import binary.familynet.Comment;
import binary.familynet.MediaItem;
import binary.familynet.Page;
import binary.fsi.Cache;
import binary.fsi.FSICannotProcessException;
import binary.fsi.FSIPersistent;
import binary.fsi.FSIReceiver;
import binary.fsi.NotSupportedException;
import binary.fsi.SaveLock;
import binary.fsi.Service;
import binary.fsi.ServiceRegistry;
import binary.message.Message;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

import netscape.application.Picture;

public class OMPService implements Service, FSIPersistent
{
	/**
	 * Fully qualified class names that getDataOfType compares with Class.getName() to choose a
	 * request.
	 */
	private static String strBulletinBoard="binary.familynet.BulletinBoard";
	private static String strBulletin="binary.familynet.Bulletin";
	private static String strPage="binary.familynet.Page";
	private static String strMediaItem="binary.familynet.MediaItem";
	private static String strAggregate="binary.familynet.Aggregate";
	
	private RequestMsgBuilder MsgBuilder=new RequestMsgBuilder();
	/**
	 * Classes reported through getServiceTypes; if either constructor throws, the exception is
	 * swallowed and the list may hold only BulletinBoard or nothing.
	 */
	private Vector dataTypeList=new Vector();
	private Cache cache;
	private ServiceRegistry registry;
	private String ServiceName="OMPService";
	private int lastID = 1;
	
	public OMPService() {

		try {
			BulletinBoard b = new BulletinBoard();
			dataTypeList.addElement(b.getClass());

			Page p=new Page();
			dataTypeList.addElement(p.getClass());

		} catch (Exception e) {}
	}
	
	/**
	 * Must be called before any request method, since they all read the registry, and getItemByID
	 * reads the cache taken from it here.
	 */
	public void setRegistry(ServiceRegistry r) {
		this.registry = r;
		this.cache = registry.getCache();
	}
		
	public Vector getServiceTypes() {
		return dataTypeList;
	}
		
	/**
	 * Parses a server reply synchronously; any input that is not a Message is refused with
	 * FSICannotProcessException.
	 */
	public Object processData(Object data) throws FSICannotProcessException {
		Object returnValue=null;
		if (data instanceof Message) {
			ReplyMessageProcessor replyProcess = new ReplyMessageProcessor();
			returnValue = replyProcess.processMessage((Message)data, this.registry);
		} else {
			throw new FSICannotProcessException();
		}
		return returnValue;
	}
	
	public void writeData(Object data) throws NotSupportedException {
		throw new NotSupportedException();
	}

	/**
	 * Queues a save request chosen by the runtime type of saveLockData; the DBConnect carries the
	 * item via setSaveItem. getMethod matches parameter types exactly, so the builder must declare
	 * a method for the item's exact class, or NotSupportedException is thrown. A type that matches
	 * no branch queues nothing and the receiver is never told.
	 */
	public void writeData(int messageID, SaveLock saveLockData, int requestID, 
			FSIReceiver receiver) throws IOException {
		DBConnect requestDBConnect=new DBConnect(
			this.registry.getCurrentMember().getID());
		requestDBConnect.setSaveItem(saveLockData);
		if ((saveLockData instanceof Bulletin)) {
			try {
				Class[] parameterTypes={saveLockData.getClass(),int.class, 
					int.class};
				// Only bulletins also pass messageID, matching the three-argument saveBulletin
				// signature; the other types pass just the item and requestID.
				Object[] args={saveLockData, new Integer(messageID),
					new Integer(requestID)};
				Method m=MsgBuilder.getClass().getMethod("saveBulletin", parameterTypes);
				requestDBConnect.setMessage(MsgBuilder, m,args, 
						messageID, new OMPCallback(messageID, receiver, this.registry));
				ConnectionManager.connectionManager().requestConnection(
					requestDBConnect);
			} catch (NoSuchMethodException e) {
				throw new NotSupportedException();
			}	
		
		} else if ((saveLockData instanceof Page)) {
			try {
				Class[] parameterTypes={saveLockData.getClass(),int.class};
				Object[] args={saveLockData, 
						new Integer(requestID)};
				Method m=MsgBuilder.getClass().getMethod("savePage", parameterTypes);
				requestDBConnect.setMessage(MsgBuilder, m,args,
						 messageID, new OMPCallback(messageID, receiver, this.registry));
				ConnectionManager.connectionManager().requestConnection(
					requestDBConnect);
			} catch (NoSuchMethodException e) {
				throw new NotSupportedException();
			}
			
		} else if ((saveLockData instanceof Comment)) {
			
			try {
				Class[] parameterTypes={saveLockData.getClass(),int.class};
				Object[] args={saveLockData,
					new Integer(requestID)};
				Method m=MsgBuilder.getClass().getMethod("saveComment", parameterTypes);
				requestDBConnect.setMessage(MsgBuilder, m,args,
					 messageID, new OMPCallback(messageID,receiver, this.registry));
				ConnectionManager.connectionManager().requestConnection(
					requestDBConnect);
			} catch (NoSuchMethodException e) {
				throw new NotSupportedException();
			}
			
		} else if ((saveLockData instanceof MediaItem)) {
			int type=((MediaItem)saveLockData).getType();
			// Only media types 4 and 6 are saved; any other type returns without queueing a
			// request or notifying the receiver.
			switch (type)
			{
				case 4: // text item
				{
					try {
						Class[] parameterTypes={saveLockData.getClass(),
							int.class};
						Object[] args={saveLockData,
							new Integer(requestID)};
						Method m=MsgBuilder.getClass().getMethod("saveTextItem", parameterTypes);
						requestDBConnect.setMessage(MsgBuilder,
							m,args, messageID, new OMPCallback(messageID, receiver, this.registry));
						ConnectionManager.connectionManager().requestConnection(
							requestDBConnect);
					} catch (NoSuchMethodException e) {
						throw new NotSupportedException();
					}
					break;
				}
				case 6: // title item
				{
					try {
						Class[] parameterTypes={saveLockData.getClass(),
							int.class};
						Object[] args={saveLockData,
							new Integer(requestID)};
						Method m=MsgBuilder.getClass().getMethod("saveTitleItem", parameterTypes);
						requestDBConnect.setMessage(MsgBuilder,
							m,args, messageID, new OMPCallback(messageID, receiver, this.registry));
						ConnectionManager.connectionManager().requestConnection(
							requestDBConnect);
					} catch (NoSuchMethodException e) {
						throw new NotSupportedException();
					}
					break;
				}
			}
		} else if ((saveLockData instanceof Picture)) {
			Debug.out("about to save a Picture", Debug.OMP_MESSAGES);
			try {
				Class[] parameterTypes={saveLockData.getClass(),int.class};
				Object[] args={saveLockData, 
					new Integer(requestID)};
				Method m=MsgBuilder.getClass().getMethod("savePicture", parameterTypes);
				requestDBConnect.setMessage(MsgBuilder,m,
					args, messageID, new OMPCallback(messageID, receiver, this.registry));
				ConnectionManager.connectionManager().requestConnection(
					requestDBConnect);
			} catch (NoSuchMethodException e) {
				throw new NotSupportedException();
			}
		}
	}
		
	public void updateData(Object data, int requestID) throws NotSupportedException {
		throw new NotSupportedException();
	}
	
	public Object getDataOfType(int messageID, Class datatype) throws NotSupportedException {
		throw new NotSupportedException();
	}
	
	/**
	 * Only a bulletin board request is sent to the server. The other known types and unknown types
	 * are at most logged. The group ID sent is the registry's current group. Any failure reaches
	 * the receiver as an "error" notification.
	 */
	public void getDataOfType(int messageID, int requestID, Class datatype, FSIReceiver receiver) {
		try 
		{
			if (datatype.getName().equals(strBulletinBoard))
			{
				int groupid = registry.getCurrentGroupID();
				Debug.out("got a request for a bulletin board.", 4);
				// Arguments follow getBulletinBoard's parameter order: the current group ID, then
				// requestID.
				Class[] parameterTypes={int.class, int.class};
				Object[] args={new Integer(groupid), new Integer(requestID)};
				Method m=MsgBuilder.getClass().getMethod("getBulletinBoard", parameterTypes);
				DBConnect requestDBConnect=new DBConnect(registry.getCurrentMember().getID(),
					MsgBuilder, m, args, messageID,
					new OMPCallback(messageID, receiver, this.registry));
				ConnectionManager.connectionManager().requestConnection(requestDBConnect);
			} else {
				if (datatype.getName().equals(strBulletin)) 
				{
				} 
				else if (datatype.getName().equals(strPage))
				{
				} 
				else if (datatype.getName().equals(strMediaItem)) 
				{
					Debug.out("got a Media Item to turn into a messaged and send to the server.",
						1);
				}
				else
				{
					Debug.out("got the type: " + datatype.getName()
						+ " and don't know what to do with it?",
						1);
				}
			}
		} catch (Throwable e) {if (receiver != null) receiver.Notify(messageID, "error", e);}
		
	}
	
	public Object getItemByID(int messageID, int itemID) throws NotSupportedException {
		throw new NotSupportedException();
	}
		
	/**
	 * Serves the item from the cache when its ID is cached, with no server round trip; otherwise
	 * asks the server through getAggregate. itemID must be an Integer, or the cast throws
	 * ClassCastException before anything is sent.
	 */
	public void getItemByID(int messageID, Object itemID, SaveLock saveLockData, int requestID, FSIReceiver receiver) throws IOException
	{
		String itemType = "";
		int id  =  ((Integer)itemID).intValue();
		System.out.println("Requesting Item " + id);
		if (cache.isCached(id)) {
		 	cache.loadItem(id, saveLockData, messageID, receiver);
		} else{
			// A Page is requested as "PAGE", every other item as "AGGREGATE"; for example, item 42
			// loading into an uncached Page becomes getAggregate(requestID, 42, "PAGE").
			if (saveLockData instanceof Page){
				itemType = "PAGE";
			} else{
			 	itemType = "AGGREGATE";
			}
					
			MessageCallback callback;
			// A Picture's reply goes to a StreamCallback; every other reply goes to an
			// OMPCallback, which declines the raw stream and parses a Message.
			if (saveLockData instanceof Picture){
			 	callback = new StreamCallback(messageID, receiver, this.registry);
			} else {
			 	callback = new OMPCallback(messageID, receiver, this.registry);
			}
			try {
				Class[] parameterTypes={int.class, int.class, itemType.getClass()};
				Object[] args={new Integer(requestID), new Integer(id), itemType};
				Method m=MsgBuilder.getClass().getMethod("getAggregate", parameterTypes);

				DBConnect requestDBConnect=new DBConnect(registry.getCurrentMember().getID(),
					MsgBuilder, m, args, messageID, callback);
				ConnectionManager.connectionManager().requestConnection(requestDBConnect);
			} catch (NoSuchMethodException e){
				throw new NotSupportedException();
			}
		}
	}
	
	public void deleteData(int messageID, int itemID) throws NotSupportedException {
		throw new NotSupportedException();
	}

	/**
	 * Queues one delete request for any SaveLock item and sends the current group ID with it. The
	 * builder method is looked up with SaveLock as the declared parameter type rather than the
	 * item's class, so every item type goes through deleteItem.
	 */
	public void deleteData(int messageID, SaveLock saveLockData, int requestID, 
	FSIReceiver receiver) throws IOException {
		System.out.println("Deleting an item");
		DBConnect requestDBConnect=new DBConnect(this.registry.getCurrentMember().getID());
		requestDBConnect.setSaveItem(saveLockData);
		try{
			Class[] parameterTypes={Class.forName("binary.fsi.SaveLock"), 
				int.class, int.class};
			Object[] args={saveLockData,
				new Integer(requestID), new Integer(this.registry.getCurrentGroupID())};
			Method m=MsgBuilder.getClass().getMethod("deleteItem", parameterTypes);
			requestDBConnect.setMessage(MsgBuilder,m,args,
				messageID, new OMPCallback(messageID,receiver, this.registry));
			ConnectionManager.connectionManager().requestConnection(requestDBConnect);
		} catch (java.lang.ClassNotFoundException c){
			// If SaveLock cannot be loaded, only a message is printed: no request is queued and
			// the receiver is not told.
			System.out.println("Did not find class SaveLock");
		} catch (NoSuchMethodException e) {
			System.out.println(e.toString());
			e.printStackTrace();
			throw new NotSupportedException();
		}		
	}// end DeleteData
	
	public String getName()
	{return ServiceName;}
	
	/**
	 * No button images are provided; both getters return null.
	 */
	public Picture getButtonUpPicture()
	{return null;}
	public Picture getButtonDownPicture()
	{return null;}
}
