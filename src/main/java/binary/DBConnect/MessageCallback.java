package binary.DBConnect;

import java.io.InputStream;

/**
 * Hears the reply to one request: the reply stream where it wantsStream(), else the parsed
 * Message, or the failure, through done.
 */
public interface MessageCallback
{
	public void done(Object result);

	public boolean wantsStream();

	public void receive(InputStream in);
}
