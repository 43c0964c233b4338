package binary.fsi;

import java.io.IOException;

/**
 * The service does not offer the form of request that was called.
 */
public class NotSupportedException extends IOException
{
}
