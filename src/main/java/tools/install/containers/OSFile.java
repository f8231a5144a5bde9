/*
 * Wraps a path on the installer's system as a File, adding nothing to File.
 */
package tools.install.containers;

import java.io.File;

/**
 * A file of the system that the installer works on.
 */
public class OSFile extends File {

	public OSFile(String sPath) {
		super(sPath);
	}

} // class
