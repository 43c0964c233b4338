package binary.fsi;

/**
 * Implemented by the host: hears the result of an asynchronous request under its messageID.
 */
public interface FSIReceiver
{
	public void Notify(int messageID, String text, Object result);
}
