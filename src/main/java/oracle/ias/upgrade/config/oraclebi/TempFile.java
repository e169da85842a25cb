package oracle.ias.upgrade.config.oraclebi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Wraps java.io.File and supplies a basic subset of the 
 * java.io.File class functionality. The TempFile ensures the
 * underlying java.io.File  is deleted onExit.
 * 
 */
public class TempFile {
	private File _file = null;
	private BIUpgradeLogger _logger;

	TempFile(String name, String extension, BIUpgradeLogger logger) throws IOException {
		// The file is created empty in the default temp directory and stays until delete or JVM
		// exit.
		_file = File.createTempFile(name, extension);
		_file.deleteOnExit();
		_logger = logger;
	}

	String getName() { return _file.getAbsolutePath(); }

	void delete() { 
		// A failed delete is only traced; deleteOnExit still applies.
		if (!_file.delete()) {
			_logger.trace("Couldn't delete file " + getName());
		}
	}
	void writeLine(String s) throws IOException {
		// This opens without append, so each call replaces the whole file, and no line separator
		// is added.
		FileWriter fw  = new FileWriter(_file);
		try {
			fw.write(s);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ex) {
					_logger.trace("Couldn't close filewriter on " + getName());
				}
			}
		}
	}
}
