package binary.fsi;

import java.io.IOException;

/**
 * A service that stores FamilyNet items. The forms taking a messageID and an FSIReceiver work
 * asynchronously and report to the receiver under that messageID.
 */
public interface FSIPersistent
{
	public void writeData(Object data) throws NotSupportedException;

	public void writeData(int messageID, SaveLock data, int requestID, FSIReceiver receiver)
		throws IOException;

	public void updateData(Object data, int requestID) throws NotSupportedException;

	public Object getDataOfType(int messageID, Class datatype) throws NotSupportedException;

	public void getDataOfType(int messageID, int requestID, Class datatype, FSIReceiver receiver);

	public Object getItemByID(int messageID, int itemID) throws NotSupportedException;

	public void getItemByID(int messageID, Object itemID, SaveLock data, int requestID,
		FSIReceiver receiver) throws IOException;

	public void deleteData(int messageID, int itemID) throws NotSupportedException;

	public void deleteData(int messageID, SaveLock data, int requestID, FSIReceiver receiver)
		throws IOException;
}
