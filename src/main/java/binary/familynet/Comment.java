/*
 * Holds a member's comment text, empty until set, and the author's id copied from a Member by
 * setMember.
 */
package binary.familynet;

/**
 * A member's comment in a comment block.
 */
public class Comment extends AsynchronouslySavable
{
	private int memID;
	private String string = "";

	public void setMember(Member member) { memID = member.getID(); }

	public int getMemID() { return memID; }

	public String getString() { return string; }

	public void setString(String string) { this.string = string; }
}
