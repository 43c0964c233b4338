package binary.familynet;

import binary.fsi.SaveLock;

/**
 * A FamilyNet item saved in the background. Its track id is the server's id for it, 0 until it
 * is first stored; it is dirty until the reply to a save is processed.
 */
public abstract class AsynchronouslySavable implements SaveLock
{
	private int trackID;
	private boolean dirty = true;
	private Object parent;

	public int getTrackID() { return trackID; }

	public void setTrackID(int trackID) { this.trackID = trackID; }

	public boolean getDirty() { return dirty; }

	public void finishWriting() { dirty = false; }

	public Object getParent() { return parent; }

	public void setParent(Object parent) { this.parent = parent; }

	/** The track id of the container the item sits in, or 0 where it has none. */
	public int getParentTrackID()
	{
		return parent instanceof AsynchronouslySavable ? ((AsynchronouslySavable) parent).getTrackID() : 0;
	}
}
