package binary.DBConnect;

import binary.OMPService.RepAggHandler;
import binary.exceptions.BinLabException;
import binary.fsi.FSIReceiver;
import binary.fsi.ServiceRegistry;
import binary.message.Aggregate;
import binary.message.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * The callback for a picture: reads the reply from the stream and decodes the picture in it,
 * which lands in the Cache under its TRACKID, for the receiver.
 */
public class StreamCallback implements MessageCallback
{
	private final int messageID;
	private final FSIReceiver receiver;
	private final ServiceRegistry registry;

	public StreamCallback(int messageID, FSIReceiver receiver, ServiceRegistry registry)
	{
		this.messageID = messageID;
		this.receiver = receiver;
		this.registry = registry;
	}

	public boolean wantsStream() { return true; }

	public void receive(InputStream in)
	{
		try {
			done(Message.read(in));
		} catch (IOException e) {
			done(e);
		}
	}

	/** A Message gives its picture, or the BinLabException of its status; anything else is an error. */
	public void done(Object result)
	{
		if (!(result instanceof Message)) {
			receiver.Notify(messageID, "error", result);
			return;
		}
		Message reply = (Message) result;
		Object picture;
		try {
			int status = reply.get("STATUS").getInt();
			if (status != 0) throw new BinLabException("The server could not serve the picture", status);
			// the first child is the status, the second the picture's aggregate
			picture = new RepAggHandler().handleBinMedia((Aggregate) reply.getChild().getNext(), registry);
		} catch (BinLabException e) {
			picture = e;
		}
		receiver.Notify(messageID, "OMP request complete", picture);
	}
}
