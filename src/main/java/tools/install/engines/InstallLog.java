/*
 * Collects paths in the order they are added, keeping duplicates, and writes them as lines so that
 * Omjrmv can delete each one.
 */
package tools.install.engines;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The paths that an install made. save() writes them, one a line, to the
 * .oil file that Omjrmv reads to uninstall.
 */
public class InstallLog {

	private List<String> lFiles = new ArrayList<String>();

	/**
	 * Function: addFile() -- PUBLIC
	 *
	 * Records a path that the install made.
	 *
	 */
	public void addFile(String sPath)
	{
		lFiles.add(sPath);
	}

	/**
	 * Function: save() -- PUBLIC
	 *
	 * Writes the recorded paths to sFile.
	 *
	 */
	public void save(String sFile) throws InstallCriticalException
	{
		Debug.out("InstallLog", "save", "Saving install log to " + sFile, 9);
		try {
			// Writes one line per entry in UTF-8, creating or truncating sFile; an empty log gives
			// an empty file.
			Files.write(Paths.get(sFile), lFiles);
		} catch (IOException e) {
			throw new InstallCriticalException("Can't write install log " + sFile + " : " + e.getMessage());
		}
	}

} // class
