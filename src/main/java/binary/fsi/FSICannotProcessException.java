package binary.fsi;

/**
 * The service cannot process the data it was handed.
 */
public class FSICannotProcessException extends Exception
{
}
