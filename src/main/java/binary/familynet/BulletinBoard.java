/*
 * Holds a group's bulletins in the order added; getBulletin indexes that order and fails past
 * getNumBulletins.
 */
package binary.familynet;

import netscape.util.Vector;

/**
 * The bulletins of a group.
 */
public class BulletinBoard
{
	private final Vector bulletins = new Vector();

	public void addBulletin(Bulletin bulletin) { bulletins.addElement(bulletin); }

	public int getNumBulletins() { return bulletins.size(); }

	public Bulletin getBulletin(int index) { return (Bulletin) bulletins.elementAt(index); }
}
