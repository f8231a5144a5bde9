/*
 * Declares the three steps of a component installer: a dependency check, an install from a source
 * folder into a destination, and an uninstall.
 */
package tools.install;

import tools.install.engines.InstallCriticalException;

/**
 * The contract of a component installer. A class that implements it must have
 * a public constructor with no arguments.
 */
public interface InstallInterface {

	public void checkDependencies(String sOMAInstallPath, String sSourcePath);

	public void runinstall(String sSourcePath, String sDestPath) throws InstallCriticalException;

	public void unInstall();

} // interface
