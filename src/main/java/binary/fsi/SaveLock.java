package binary.fsi;

/**
 * An item that can be saved through a service.
 */
public interface SaveLock
{
	/** Called once the reply to a save of this item has been processed. */
	public void finishWriting();

	/** The container the item sits in, or null. */
	public Object getParent();
}
