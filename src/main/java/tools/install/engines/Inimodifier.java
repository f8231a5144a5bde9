/*
 * Edits a text file in memory. The constructor loads the whole file, replaceTagWithText() rewrites
 * only the loaded copy, and flush() alone puts the result on disk, so edits without a later
 * flush() are lost.
 */
package tools.install.engines;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Replaces tags in a text file: the whole file is read on construction and
 * written back by flush().
 */
public class Inimodifier {

	private Path pFile;
	private String sText;

	public Inimodifier(String sFilePath) throws InstallCriticalException {
		pFile = Paths.get(sFilePath);
		try {
			// ISO-8859-1 maps each byte to one char and back, so bytes outside the replaced tags
			// are written back unchanged whatever encoding the file uses.
			sText = new String(Files.readAllBytes(pFile), "ISO-8859-1");
		} catch (IOException e) {
			throw new InstallCriticalException("Can't read " + sFilePath + " : " + e.getMessage());
		}
	}

	/**
	 * Function: replaceTagWithText() -- PUBLIC
	 *
	 * Replaces every occurrence of sTag with sText.
	 *
	 */
	public void replaceTagWithText(String sTag, String sText)
	{
		// String.replace matches literally, not as a regex.
		this.sText = this.sText.replace(sTag, sText);
	}

	/**
	 * Function: flush() -- PUBLIC
	 *
	 * Writes the text back to the file.
	 *
	 */
	public void flush() throws InstallCriticalException
	{
		try {
			Files.write(pFile, sText.getBytes("ISO-8859-1"));
		} catch (IOException e) {
			throw new InstallCriticalException("Can't write " + pFile + " : " + e.getMessage());
		}
	}

} // class
