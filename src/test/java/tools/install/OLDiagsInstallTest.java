/*
 * Drives OLDiagsInstall.main() end to end against a temporary destination, capturing the console
 * to check messages and then inspecting the unpacked files, the /usr/bin/omdiag link and the .oil
 * log. tearDown uninstalls and clears the installtime and oldiags properties, so no state carries
 * into the next test. The install helper sets the system ID and locale properties before running
 * main(), since the installer reads them from there.
 */
package tools.install;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.install.engines.Omjrmv;

/**
 * Runs the installer's jobs through main(). Surefire starts the tests in target/,
 * which holds omdginst.jar, with windir pointing at target/windir.
 */
public class OLDiagsInstallTest {

	@Rule
	public TemporaryFolder tfDest = new TemporaryFolder();

	/**
	 * Built from windir the same way getWindowsDir() builds it when windir is set.
	 */
	private String sOil = System.getenv("windir") + "/oldiags.oil";

	@After
	public void tearDown() {
		// Safe after a test that installed nothing, since uninstalling then only prints "not
		// installed".
		run("-u");
		System.clearProperty("installtime.systemid");
		System.clearProperty("installtime.defaultlocale.language");
		System.clearProperty("oldiags.forceinstall");
	}

	private String run(String... saArgs) {
		PrintStream psOut = System.out, psErr = System.err;
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		System.setOut(new PrintStream(baosOut, true));
		// Set after setOut(), so standard error also goes into the capture and failure messages
		// show up in the returned text.
		System.setErr(System.out);
		try {
			OLDiagsInstall.main(saArgs);
		} finally {
			System.setOut(psOut);
			System.setErr(psErr);
		}
		return baosOut.toString();
	}

	private String read(String sPath) throws Exception {
		return new String(Files.readAllBytes(Paths.get(tfDest.getRoot().getPath(), sPath)));
	}

	private String install(String sSystemID, String sLang) {
		if (sSystemID != null)
			System.setProperty("installtime.systemid", sSystemID);
		if (sLang != null)
			System.setProperty("installtime.defaultlocale.language", sLang);
		// "." resolves against the working folder, where omdginst.jar sits.
		return run("-ic", tfDest.getRoot().getPath(), ".");
	}

	@Test
	public void testInstallFromSourceFolder() throws Exception {
		String sDest = tfDest.getRoot().getPath();
		assertTrue(install("1A", "ja").contains("installed in " + sDest));
		String sLauncher = read("oldiags/bin/omdiag.sh");
		// System ID "1A" read as hex is 26, the ID the launcher is expected to carry.
		assertTrue(sLauncher.contains(sDest + "/oldiags") && sLauncher.contains("ID: 26") && sLauncher.contains("locale: ja"));
		for (String sFile : new String[] {"lib/DiagnosticEngine.properties", "lib/DiagController.properties", "bin/diagctrl.cfg"}) {
			String sText = read("oldiags/" + sFile);
			// (?s) lets . cross newlines, so any leftover <UPPER_CASE> tag anywhere in the file
			// fails the test.
			assertFalse(sFile, sText.matches("(?s).*<[A-Z_]+>.*"));
			assertTrue(sFile, sText.contains("locale=ja"));
		}
		assertTrue(new File(sDest, "xslroot/oma/cli/olhlp.xsl").exists());
		assertFalse(new File(sDest, "oldiags/olhlp.xsl").exists());
		assertFalse(new File(sDest, "oldiags/setrights.sh").exists());
		assertEquals(Paths.get(sDest, "oldiags/bin/omdiag.sh"), Files.readSymbolicLink(Paths.get("/usr/bin/omdiag")));
		// Compared as a list, so the order of the log lines matters too.
		assertEquals(Arrays.asList(sDest + "/oldiags", "/usr/bin/omdiag", sDest + "/xslroot/oma/cli/olhlp.xsl"),
			Files.readAllLines(Paths.get(sOil)));
	}

	@Test
	public void testInstallFromWorkingFolder() throws Exception {
		System.setProperty("installtime.systemid", "1A");
		// -i takes the jar from the working folder.
		run("-i", tfDest.getRoot().getPath());
		assertTrue(read("oldiags/bin/omdiag.sh").contains("ID: 26"));
	}

	@Test
	public void testUpgradeRemovesOldFilesAndOtherLanguageClearsLocale() throws Exception {
		install("1A", "ja");
		String[] saOld = {"oldiags/log/result.xml", "oldiags/schedule.xml", "oldiags/log/difflog.xml", "oldiags/config.xml"};
		new File(tfDest.getRoot(), "oldiags/log").mkdirs();
		// These files stand in for files left by an earlier install; the second install finds the
		// record and runs as an upgrade.
		for (String sOld : saOld)
			tfDest.newFile(sOld);
		install("1A", "fr");
		for (String sOld : saOld)
			assertFalse(sOld, new File(tfDest.getRoot(), sOld).exists());
		// With "fr" the launcher's locale is expected to be empty.
		assertTrue(read("oldiags/bin/omdiag.sh").contains("locale: \""));
		assertTrue(read("oldiags/lib/DiagnosticEngine.properties").contains("locale=\n"));
	}

	@Test
	public void testUninstall() throws Exception {
		install("1A", null);
		assertTrue(run("-u").contains("removed"));
		assertFalse(new File(tfDest.getRoot(), "oldiags").exists());
		assertFalse(new File(tfDest.getRoot(), "xslroot/oma/cli/olhlp.xsl").exists());
		assertFalse(Files.exists(Paths.get("/usr/bin/omdiag"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
		assertFalse(new File(sOil).exists());
		assertTrue(run("-u").contains("not installed"));
	}

	@Test
	public void testUninstallDeletesLinkNotItsTarget() throws Exception {
		File fKept = tfDest.newFile("kept");
		Path pLink = Files.createSymbolicLink(tfDest.getRoot().toPath().resolve("link"), tfDest.getRoot().toPath());
		// Writes a log by hand: a link to the temporary root itself, so deleting through the link
		// would remove "kept", and a path that does not exist, which must be skipped.
		Files.write(Paths.get(sOil), Arrays.asList(pLink.toString(), tfDest.getRoot() + "/gone"));
		new Omjrmv("oldiags").runDelete();
		assertTrue(fKept.exists());
		assertFalse(Files.exists(pLink, java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void testSystemIdRules() throws Exception {
		// A missing system ID is refused unless oldiags.forceinstall is true; the forced install
		// then uses machine.id=1, and "XYZ" is refused as not hex.
		assertTrue(install(null, null).contains("system ID is null or empty"));
		System.setProperty("oldiags.forceinstall", "true");
		assertTrue(install(null, null).contains("installed in"));
		assertTrue(read("oldiags/lib/DiagnosticEngine.properties").contains("machine.id=1\n"));
		assertTrue(install("XYZ", null).contains("system ID is not a valid hex"));
	}

	@Test
	public void testUsage() {
		// No arguments, -i without a destination, and -ic without a source all print the usage.
		assertTrue(run().contains("Usage"));
		assertTrue(run("-i").contains("Usage"));
		assertTrue(run("-ic", tfDest.getRoot().getPath()).contains("Usage"));
	}

} // class
