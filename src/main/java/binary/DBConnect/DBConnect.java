package binary.DBConnect;

import binary.OMPService.OMPCallback;
import binary.exceptions.Debug;
import binary.fsi.SaveLock;
import binary.message.Message;
import binary.message.MessageBuilder;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

/**
 * One request to the OMP server: builds the request by invoking the method on the builder,
 * sends it over its own connection and hands the reply, or the failure, to the callback.
 */
public class DBConnect implements Runnable
{
	private final int memberID;
	private MessageBuilder builder;
	private Method method;
	private Object[] args;
	private int messageID;
	private MessageCallback callback;
	private SaveLock saveItem;

	public DBConnect(int memberID)
	{
		this.memberID = memberID;
	}

	public DBConnect(int memberID, MessageBuilder builder, Method method, Object[] args,
		int messageID, MessageCallback callback)
	{
		this(memberID);
		setMessage(builder, method, args, messageID, callback);
	}

	/** The item being saved, whose finishWriting() runs once the reply is processed. */
	public void setSaveItem(SaveLock item)
	{
		saveItem = item;
	}

	public void setMessage(MessageBuilder builder, Method method, Object[] args, int messageID,
		MessageCallback callback)
	{
		this.builder = builder;
		this.method = method;
		this.args = args;
		this.messageID = messageID;
		this.callback = callback;
	}

	public void run()
	{
		if (callback instanceof OMPCallback) ((OMPCallback) callback).setSaveData(saveItem);
		Debug.out("request " + messageID + " for member " + memberID + ": " + method.getName(),
			Debug.OMP_MESSAGES);
		try {
			Message request = (Message) method.invoke(builder, args);
			try (Socket socket = ConnectionManager.connectionManager().connect()) {
				OutputStream out = new BufferedOutputStream(socket.getOutputStream());
				request.send(out);
				out.flush();
				if (callback.wantsStream()) {
					callback.receive(socket.getInputStream());
				} else {
					callback.done(Message.read(socket.getInputStream()));
				}
			}
		} catch (InvocationTargetException e) {
			callback.done(e.getCause());
		} catch (Exception e) {
			callback.done(e);
		}
	}
}
