/*
 * Receives the outcome of one queued server request and passes it on under that request's
 * messageID. A Message reply is parsed by ReplyMessageProcessor and handed to the receiver.
 * Anything else is reported to the receiver as an "error". With a null receiver, results are
 * dropped. setSaveData must be called before the reply arrives, or no item has finishWriting run.
 */
package binary.OMPService;

import binary.DBConnect.MessageCallback;
import binary.exceptions.Debug;
import binary.fsi.FSIReceiver;
import binary.fsi.SaveLock;
import binary.fsi.ServiceRegistry;
import binary.message.Message;

import java.io.FileOutputStream;
import java.io.InputStream;

public class OMPCallback implements MessageCallback
{
	private Message repMessageCallback;
	private FSIReceiver receiver=null;
	private int messageID=0;
	private SaveLock saveData = null;
	private ServiceRegistry registry=null;
		
	public OMPCallback(int messageID,FSIReceiver receiver, ServiceRegistry registry)
	{
		repMessageCallback=null;
		this.receiver = receiver;// could be null
		this.messageID = messageID;
		this.registry = registry;
	}
		
	public void setSaveData(SaveLock saveData) {
		this.saveData = saveData;
	}
	
	public FSIReceiver receiver() {
		return this.receiver;
	}
	
	public void done(Object o)
	{
		if (o instanceof Message)
		{
			try {
				repMessageCallback=(Message) o;
				if (Debug.DUMP_MESSAGES)
				{
					// When Debug.DUMP_MESSAGES is on, the raw reply is written to
					// ./ReplyMsg<messageID>.txt, for example ./ReplyMsg12.txt; a write failure
					// falls into the catch below.
					try (FileOutputStream file=new FileOutputStream(
						"./ReplyMsg" + messageID + ".txt")) {
						repMessageCallback.send(file);
					}
				}
				ReplyMessageProcessor replyProcess = new ReplyMessageProcessor();
				Object replyData=replyProcess.processMessage(
					repMessageCallback, this.registry);
				if (receiver != null) receiver.Notify(messageID, "OMP request complete", replyData);
			} catch (Throwable t) {
				t.printStackTrace();
				// Any throwable, including a parse failure, becomes an "error" notice carrying the
				// throwable itself.
				if (receiver != null) receiver.Notify(messageID, "error", t);
			}
			// finishWriting runs once the receiver has been notified of the reply or of the error.
			if (saveData !=null) saveData.finishWriting();
			
		} else
		{
			// A non-Message outcome is forwarded unchanged, and finishWriting is not called on
			// this path.
			if (receiver != null) receiver.Notify(messageID, "error", o);
		}
	}

	public boolean wantsStream() {return false;}
	public void receive(InputStream i) {/* nothing */}
}
