/*
 * Answers questions about folders and paths on the machine, either from an environment variable or
 * by running cmd.
 */
package tools.install.engines;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * System folders and path names of the machine that the installer runs on.
 */
public class OMARegistry {

	/**
	 * Function: getWindowsDir() -- PUBLIC
	 *
	 * Returns the folder that holds the install records: the windir environment
	 * variable, or /etc where that is not set.
	 *
	 */
	public String getWindowsDir()
	{
		String sWinDir = System.getenv("windir");
		// An empty windir counts as unset.
		return (sWinDir != null && !"".equals(sWinDir)) ? sWinDir : "/etc";
	}

	/**
	 * Function: getShortFromLong() -- PUBLIC
	 *
	 * Returns the short (8.3) form of sPath on Windows, or sPath unchanged where
	 * cmd can't run.
	 *
	 */
	public String getShortFromLong(String sPath)
	{
		try {
			// cmd's for loop with %~sI expands the variable to its short path; the first line of
			// output is taken as the answer.
			Process pCmd = new ProcessBuilder("cmd", "/c", "for %I in (\"" + sPath + "\") do @echo %~sI").start();
			String sShort = new BufferedReader(new InputStreamReader(pCmd.getInputStream())).readLine();
			pCmd.waitFor();
			if (sShort != null && !"".equals(sShort.trim()))
				return sShort.trim();
		} catch (IOException | InterruptedException e) {
			Debug.out("OMARegistry", "getShortFromLong", "Can't run cmd : " + e.getMessage(), 9);
		}
		// Also reached when cmd prints nothing, so the caller always gets a path back.
		return sPath;
	}

} // class
