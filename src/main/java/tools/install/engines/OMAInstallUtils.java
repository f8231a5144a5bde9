/*
 * Does the file system and process work of an install: copying a file into a folder, running a
 * command and tracing its output, turning separators into backslashes, and unpacking a jar. Only
 * extractJar() writes to the shared InstallLog. It records top-level names rather than each file,
 * so the uninstall deletes whole trees. Every IO failure is turned into an
 * InstallCriticalException.
 */
package tools.install.engines;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File and command helpers of the installer. What extractJar() unpacks is
 * recorded in the install log given to the constructor.
 */
public class OMAInstallUtils {

	/**
	 * The installer's own log, so entries made here go into the .oil file it saves.
	 */
	private InstallLog lInstallLog;

	public OMAInstallUtils(InstallLog lInstallLog) {
		this.lInstallLog = lInstallLog;
	}

	/**
	 * Function: copyFile() -- PUBLIC
	 *
	 * Copies sSource into the folder sDestDir, making the folder when it is missing.
	 *
	 */
	public void copyFile(String sSource, String sDestDir) throws InstallCriticalException
	{
		Debug.out("OMAInstallUtils", "copyFile", "Copying " + sSource + " to " + sDestDir, 9);
		File fSource = new File(sSource);
		try {
			new File(sDestDir).mkdirs();
			// The target keeps the source's last name, and REPLACE_EXISTING overwrites a copy left
			// by an earlier install.
			Files.copy(fSource.toPath(), new File(sDestDir, fSource.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new InstallCriticalException("Can't copy " + sSource + " to " + sDestDir + " : " + e);
		}
	}

	/**
	 * Function: executeRuntimeCommand() -- PUBLIC
	 *
	 * Runs the command, split on blanks with no shell, waits for it and traces
	 * its output and exit code. A non-zero exit code is only traced.
	 *
	 */
	public void executeRuntimeCommand(String sCommand) throws InstallCriticalException
	{
		Debug.out("OMAInstallUtils", "executeRuntimeCommand", "Running " + sCommand, 9);
		try {
			// For example, "chmod 755 /opt/x" becomes ["chmod", "755", "/opt/x"]; a quoted
			// argument with blanks is split too. Merging stderr into the one stream read below
			// keeps the child from blocking on an unread stderr pipe.
			Process pCommand = new ProcessBuilder(sCommand.trim().split("\\s+")).redirectErrorStream(true).start();
			BufferedReader brOutput = new BufferedReader(new InputStreamReader(pCommand.getInputStream()));
			String sLine;
			while ((sLine = brOutput.readLine()) != null)
				Debug.out("OMAInstallUtils", "executeRuntimeCommand", sLine, 9);
			// waitFor() is called only after the output has reached its end.
			Debug.out("OMAInstallUtils", "executeRuntimeCommand", sCommand + " exited with " + pCommand.waitFor(), 9);
		} catch (IOException | InterruptedException e) {
			throw new InstallCriticalException("Can't run " + sCommand + " : " + e.getMessage());
		}
	}

	/**
	 * Function: convertToWindowsFilePath() -- PUBLIC
	 *
	 * Turns each '/' of sPath into a backslash.
	 *
	 */
	public String convertToWindowsFilePath(String sPath)
	{
		// For example, "a/b/c" gives "a\b\c".
		return sPath.replace('/', '\\');
	}

	/**
	 * Function: extractJar() -- PUBLIC
	 *
	 * Unpacks every entry of sJarFile into sDestDir, makes each *.sh executable
	 * and records each top-level file or folder in the install log.
	 *
	 */
	public void extractJar(String sJarFile, String sDestDir) throws InstallCriticalException
	{
		Debug.out("OMAInstallUtils", "extractJar", "Extracting " + sJarFile + " to " + sDestDir, 9);
		Set<String> sTopNames = new HashSet<String>();
		try (ZipFile zJar = new ZipFile(sJarFile)) {
			for (Enumeration<? extends ZipEntry> eEntries = zJar.entries(); eEntries.hasMoreElements(); ) {
				ZipEntry zeEntry = eEntries.nextElement();
				String sName = zeEntry.getName();
				File fOut = new File(sDestDir, sName);
				if (zeEntry.isDirectory()) {
					fOut.mkdirs();
				} else {
					// A file entry can come before its folder's entry, or have no folder entry at
					// all.
					fOut.getParentFile().mkdirs();
					try (InputStream isEntry = zJar.getInputStream(zeEntry)) {
						Files.copy(isEntry, fOut.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					// ownerOnly false sets the execute bit for all users.
					if (sName.endsWith(".sh"))
						fOut.setExecutable(true, false);
				}
				// For example, "oldiags/bin/omdiag.sh" gives "oldiags", and a root entry such as
				// "olhlp.xsl" gives itself; the set logs each name only once.
				String sTop = sName.split("/")[0];
				if (sTopNames.add(sTop))
					lInstallLog.addFile(new File(sDestDir, sTop).getPath());
			}
		} catch (IOException e) {
			throw new InstallCriticalException("Can't extract " + sJarFile + " : " + e);
		}
	}

} // class
