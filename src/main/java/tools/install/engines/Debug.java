/*
 * Prints trace lines to standard error, filtered by level.
 */
package tools.install.engines;

/**
 * Trace output of the installer. A message is printed when its level is at most
 * the debug.level system property (default 3): 1 errors, 3 progress, 9 trace.
 */
public class Debug {

	/**
	 * Function: out() -- PUBLIC
	 *
	 * Prints one line with class, method and message to standard error.
	 *
	 */
	public static void out(String sClass, String sMethod, String sMessage, int iLevel)
	{
		// The property is read on every call, so a change takes effect at once; a value that is
		// not an integer falls back to 3.
		if (iLevel <= Integer.getInteger("debug.level", 3))
			System.err.println(sClass + "." + sMethod + ": " + sMessage);
	}

} // class
