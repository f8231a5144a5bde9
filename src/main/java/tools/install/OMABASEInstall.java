/*
 * Gives the component installers one shared install and uninstall path. install() first calls the
 * two-argument checkDependencies() that a subclass supplies, then runinstall(), which unpacks the
 * install jar through omiUtils and writes the install record. omiUtils shares lInstallLog, so
 * every top-level path the jar unpacks ends up in the log that install() saves as <windows
 * dir>/<INSTALLATIONNAME>.oil. unInstall() hands the same name to Omjrmv, which deletes what that
 * log lists. The naming fields must be set before install() or unInstall() runs, because every
 * path and message is built from them.
 */
package tools.install;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import tools.install.engines.Debug;
import tools.install.engines.InstallCriticalException;
import tools.install.engines.InstallLog;
import tools.install.engines.OMAInstallUtils;
import tools.install.engines.OMARegistry;
import tools.install.engines.Omjrmv;

/**
 * Base of the component installers: unpacks the component's install jar, keeps
 * the install record and the install log, and uninstalls from that log. A
 * subclass sets the naming fields in its constructor.
 */
public abstract class OMABASEInstall implements InstallInterface {

	protected String INSTALLATIONNAME;
	protected String INSTALLINI;
	protected String UNINSTALLDISPLAYSTRING;
	protected String INSTALLJARNAME;
	protected String OMADISPLAYSTRING;
	/**
	 * Written into the install record as the AutryDBID value.
	 */
	protected int INSTALLAUTRYDBID;

	protected boolean bUpgrade = false;
	// 1 Windows, 4 Linux, 0 any other system
	protected int iSystemType;
	protected String sDestinationPath;
	/**
	 * Null when the installer host does not set the property.
	 */
	protected String sSystemID;
	protected InstallLog lInstallLog = new InstallLog();
	/**
	 * Shares lInstallLog, so the paths that extractJar() records are the ones install() later
	 * saves.
	 */
	protected OMAInstallUtils omiUtils = new OMAInstallUtils(lInstallLog);

	public OMABASEInstall() {
		String sOSName = System.getProperty("os.name", "");
		// For example, "Windows 10" gives 1, "Linux" gives 4 and "Mac OS X" gives 0.
		iSystemType = sOSName.startsWith("Windows") ? 1 : (sOSName.startsWith("Linux") ? 4 : 0);
		// The installer host hands the machine's system ID over in this property.
		sSystemID = System.getProperty("installtime.systemid");
	}

	/**
	 * Function: checkDependencies() -- PUBLIC
	 *
	 * Sets bUpgrade when an earlier install's record exists under sOMAInstallPath.
	 *
	 */
	public void checkDependencies(String sOMAInstallPath, String sSourcePath, String sMinVersion, String[] saComponents)
	{
		Debug.out("OMABASEInstall", "checkDependencies", "sMinVersion=<" + sMinVersion + ">, saComponents=" + Arrays.toString(saComponents), 9);
		// Looks where runinstall() writes the record, <path>/<INSTALLATIONNAME>/<INSTALLINI>, so a
		// second install into the same folder counts as an upgrade.
		bUpgrade = new File(sOMAInstallPath, INSTALLATIONNAME + File.separator + INSTALLINI).exists();
		Debug.out("OMABASEInstall", "checkDependencies", "bUpgrade = " + bUpgrade, 3);
	}

	/**
	 * Function: runinstall() -- PUBLIC
	 *
	 * Unpacks the install jar from sSourcePath (the working folder when null)
	 * into sDestPath and writes the install record.
	 *
	 */
	public void runinstall(String sSourcePath, String sDestPath) throws InstallCriticalException
	{
		sDestinationPath = sDestPath;
		// With a null sSourcePath, File(null, name) is just the jar name, which resolves against
		// the working folder.
		omiUtils.extractJar(new File(sSourcePath, INSTALLJARNAME).getPath(), sDestPath);
		File fRecord = new File(sDestPath, INSTALLATIONNAME + File.separator + INSTALLINI);
		try {
			// The record's folder may not exist if the jar does not contain it.
			fRecord.getParentFile().mkdirs();
			Files.write(fRecord.toPath(), Arrays.asList("[" + INSTALLATIONNAME + "]", "DisplayName=" + OMADISPLAYSTRING,
				"AutryDBID=" + INSTALLAUTRYDBID, "InstallDir=" + sDestPath));
		} catch (IOException e) {
			throw new InstallCriticalException("Can't write install record " + fRecord + " : " + e.getMessage());
		}
	}

	/**
	 * Function: install() -- PUBLIC
	 *
	 * Checks dependencies and installs, then saves the install log, even after
	 * a failure, so that an uninstall removes what the install left.
	 *
	 */
	public void install(String sSourcePath, String sDestPath)
	{
		try {
			checkDependencies(sDestPath, sSourcePath);
			try {
				runinstall(sSourcePath, sDestPath);
			} finally {
				// Runs in finally so that a partial extraction is still logged; if save() throws
				// here, its exception replaces the one from runinstall().
				lInstallLog.save(new OMARegistry().getWindowsDir() + File.separator + INSTALLATIONNAME + ".oil");
			}
			System.out.println(OMADISPLAYSTRING + " installed in " + sDestPath);
		} catch (InstallCriticalException e) {
			System.err.println(OMADISPLAYSTRING + " install failed: " + e.getMessage());
		}
	}

	/**
	 * Function: unInstall() -- PUBLIC
	 *
	 * Removes all that the install log lists.
	 *
	 */
	public void unInstall()
	{
		try {
			// A missing .oil file also lands in the catch below, which is why that case is
			// reported as not installed.
			new Omjrmv(INSTALLATIONNAME).runDelete();
			System.out.println(UNINSTALLDISPLAYSTRING + " removed");
		} catch (InstallCriticalException e) {
			Debug.out("OMABASEInstall", "unInstall", e.getMessage(), 1);
			System.out.println(UNINSTALLDISPLAYSTRING + " is not installed");
		}
	}

	/**
	 * Function: usage() -- STATIC/PUBLIC
	 *
	 * Prints the command forms.
	 *
	 */
	public static void usage()
	{
		System.out.println("Usage: -i <dest>            install from the install jar in the working folder");
		System.out.println("       -ic <dest> <source>  install from the install jar in <source>");
		System.out.println("       -u                   uninstall");
	}

} // class
