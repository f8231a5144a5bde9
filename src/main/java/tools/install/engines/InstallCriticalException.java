/*
 * A checked exception whose message tells why an install or uninstall step cannot go on.
 */
package tools.install.engines;

/**
 * Raised when an install step fails and the install can't go on.
 */
public class InstallCriticalException extends Exception {

	public InstallCriticalException(String sMessage) {
		super(sMessage);
	}

} // class
