package binary.exceptions;

/**
 * A failure of the FamilyNet services, carrying an error code that the receiver can read.
 */
public class BinLabException extends Exception
{
	private final int errorCode;

	public BinLabException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
