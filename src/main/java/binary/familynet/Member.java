package binary.familynet;

/**
 * A FamilyNet member, known by id.
 */
public class Member
{
	private final int id;

	public Member(int id)
	{
		this.id = id;
	}

	public int getID() { return id; }
}
