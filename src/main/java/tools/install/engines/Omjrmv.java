/*
 * Undoes an install from its log. runDelete() finds <windows dir>/<name>.oil through OMARegistry
 * and deletes each listed path with delete(). It removes the .oil file last, and only after every
 * path went without error, so a failed run leaves the log in place for another try.
 */
package tools.install.engines;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Uninstaller: deletes each path listed in <windows dir>/<name>.oil, then the
 * .oil file itself.
 */
public class Omjrmv {

	private String sName;

	public Omjrmv(String sName) {
		this.sName = sName;
	}

	/**
	 * Function: runDelete() -- PUBLIC
	 *
	 * Deletes the listed paths; a path already gone is skipped.
	 *
	 * @throws InstallCriticalException If the .oil file is missing or a path
	 *         can't be deleted.
	 *
	 */
	public void runDelete() throws InstallCriticalException
	{
		Path pOil = Paths.get(new OMARegistry().getWindowsDir(), sName + ".oil");
		try {
			// A missing .oil file raises an IOException and so becomes the
			// InstallCriticalException.
			List<String> lPaths = Files.readAllLines(pOil);
			for (String sPath : lPaths) {
				if (!"".equals(sPath.trim()))
					delete(new File(sPath.trim()).toPath());
			}
			Files.delete(pOil);
		} catch (IOException e) {
			throw new InstallCriticalException("Can't remove the files listed in " + pOil + " : " + e);
		}
	}

	/**
	 * Function: delete() -- PRIVATE
	 *
	 * Deletes a file, a folder with all it holds, or a link as the link itself.
	 *
	 */
	private void delete(Path pPath) throws IOException
	{
		// With NOFOLLOW_LINKS a link to a folder is not treated as a folder, so the target's
		// contents are never entered, and deleteIfExists() below removes only the link.
		if (Files.isDirectory(pPath, LinkOption.NOFOLLOW_LINKS)) {
			File[] faChildren = pPath.toFile().listFiles();
			// listFiles() returns null on an IO error, and the loop then deletes no children.
			for (int i = 0; faChildren != null && i < faChildren.length; i++)
				delete(faChildren[i].toPath());
		}
		Debug.out("Omjrmv", "delete", "Deleting " + pPath, 9);
		// Children are deleted first, so a folder is empty by the time it gets here.
		Files.deleteIfExists(pPath);
	}

} // class
