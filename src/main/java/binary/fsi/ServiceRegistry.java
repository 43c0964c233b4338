package binary.fsi;

import binary.familynet.Member;

import java.util.Hashtable;

/**
 * What the host hands its services: the Cache, the current member and group, and the members
 * known by id.
 */
public class ServiceRegistry
{
	private final Cache cache;
	private final Member currentMember;
	private final int currentGroupID;
	private final Hashtable<Integer, Member> members = new Hashtable<>();

	public ServiceRegistry(Cache cache, Member currentMember, int currentGroupID)
	{
		this.cache = cache;
		this.currentMember = currentMember;
		this.currentGroupID = currentGroupID;
		members.put(currentMember.getID(), currentMember);
	}

	public Cache getCache() { return cache; }

	public Member getCurrentMember() { return currentMember; }

	public int getCurrentGroupID() { return currentGroupID; }

	/** The member with that id; one not met before is added. */
	public Member getMemberforID(int id)
	{
		return members.computeIfAbsent(id, Member::new);
	}
}
