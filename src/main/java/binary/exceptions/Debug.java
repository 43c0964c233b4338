package binary.exceptions;

/**
 * Debug output. A message is printed when its level is at most the setting omp.debug (0, the
 * default, prints nothing). The setting omp.dump=true writes each reply to ./ReplyMsg<messageID>.txt.
 */
public class Debug
{
	public static final int OMP_MESSAGES = 2;
	private static final int LEVEL = Integer.getInteger("omp.debug", 0);
	public static boolean DUMP_MESSAGES = Boolean.getBoolean("omp.dump");

	public static void out(String text, int level)
	{
		if (level <= LEVEL) System.out.println(text);
	}
}
