/*
 * Launches the obieerpdmigrateutil executable as a child process, either to export users and
 * groups from a repository into an LDIF file (run) or to check an admin credential
 * (checkAdminCredential). Both public methods build a command line and hand it to runRPDUtil.
 * runRPDUtil applies the environment from ProcessBuilderEnvForOBISTool, starts the process in the
 * executable's directory and feeds the password and optional passphrase over standard input. Two
 * threads then drain the output: standard output goes into the log and standard error into a list.
 * Exit code 255 becomes a BIUpgradeException carrying the joined stderr text; any other code is
 * returned, and each stderr line is logged as a warning.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.core.ojdl.logging.ODLLevel;

/**
 * Runs obieerpdmigrateutil.
 *
 */ 
final class RPDMigrateUtil implements RPDMigrateUtilInterface {
	/**
	 * Supplies the process environment and the working directory, and getFullExecutablePath
	 * resolves the executable against that same directory.
	 */
	private final ProcessBuilderEnvForOBISTool _pbEnv;
	/**
	 * The one exit code that runRPDUtil turns into an exception instead of returning.
	 */
	final static int FATAL_ERROR = 255;

	RPDMigrateUtil(String oracleHome, String oracleInstance) {
		_pbEnv = new ProcessBuilderEnvForOBISTool(oracleHome, oracleInstance);
	}

	/**
	 *  Run obieerpdmigrateutil to create an LDIF file containing user/groups
	 *  from the RPD
	 *  
	 *  @param rpdSource                  RPD to extract user and groups from
	 *  @param rpdDestination             The repository to write.  Tool requires 
	 *                                    both the import repository and 
	 *                                    destination repository to be passed,
	 *                                    but this isn't required.
	 *  @param userName10g                username for connection to 10g
	 *  @param password10g                password for connection to 10g
	 * 
	 */
	public int run(BIUpgradeLogger logger,
			String rpdSource,  
		    String rpdDestination,
		    String ldif,
			URIEncodedStringForRPD userName10g, 
			URIEncodedStringForRPD password10g, 
			URIEncodedStringForRPD passphrase11g) throws BIUpgradeException, IOException, InterruptedException {
		// Only the user name goes on the command line; the password and passphrase reach the tool
		// through standard input in runRPDUtil.
		ProcessBuilder pb = new ProcessBuilder(getFullExecutablePath(),
				"-I", rpdSource,
				"-O", rpdDestination,
				"-L", ldif, 
				"-U", userName10g.getURIEncodedString(), "-8");

		// Both password and passphrase are passed, so the tool receives two lines on standard
		// input, password first.
		return runRPDUtil(logger, pb, password10g, passphrase11g);
	}

	/**
	 *  Run RPD migration tool with -C option.   
	 *  Exit code 0 means the credential check passed;
	 *  exit code 255 raises a BIUpgradeException.
	 * @param password10g
	 * @return boolean
	 */
	public boolean checkAdminCredential (
			BIUpgradeLogger logger,
			String rpdSource,  
			URIEncodedStringForRPD userName10g, 
			URIEncodedStringForRPD password10g
	) throws BIUpgradeException, IOException, InterruptedException {
		logger.trace("Checking the 10g admin credential");
		ProcessBuilder pb = new ProcessBuilder(getFullExecutablePath(),
				"-I", rpdSource,
				"-C",
				"-U", userName10g.getURIEncodedString());
		// No passphrase is given, so only the password line is written. Exit code 0 yields true,
		// 255 throws, and any other code yields false.
		return 0 == runRPDUtil(logger, pb, password10g, null);
	}

	private int runRPDUtil (BIUpgradeLogger logger,
			ProcessBuilder pb, 
			URIEncodedStringForRPD password10g,
			URIEncodedStringForRPD encryptionPassphrase) throws BIUpgradeException, IOException, InterruptedException {

		Map<String,String> env = pb.environment();
		// pb.environment() returns the same map that env refers to, so the environment logged
		// below already includes these settings.
		_pbEnv.configureForRPDMigrate(pb.environment());
		logEnvironment(logger, env);
		logCommand(logger, pb);

		pb.directory(this._pbEnv.getOBISExecutableDir());
		final Process p = pb.start();

		// The credentials are written and the stream closed before the reader threads start, so
		// the child sees end of input right after its expected lines.
		PrintWriter writer = new PrintWriter(new BufferedWriter (
				new OutputStreamWriter(p.getOutputStream())));
		writePassword(password10g, writer);

		if (encryptionPassphrase != null) {
			writePassword(encryptionPassphrase, writer);
		}
		writer.close();
		// Standard error is kept in memory rather than logged at once, so it can go into the
		// exception message or be logged as warnings once the exit code is known.
		StoreStdErrThread stdErrThread = new StoreStdErrThread(p.getErrorStream(), logger);
		stdErrThread.start();
		StdOutToLogThread stdOutToLog = new StdOutToLogThread(p.getInputStream(), logger);
		stdOutToLog.start();

		p.waitFor();

		int exitCode = p.exitValue();

		// Ensure all output streams are complete before processing the output.
		while (stdOutToLog.isAlive()) {}
		while (stdErrThread.isAlive()) {}

		logger.trace("obieerpdmigrateutil return code = " + exitCode);
		// All stderr lines are joined with single spaces into one message; for example, the lines
		// "a" and "b" become "a b".
		if (exitCode == FATAL_ERROR) {
			throw new BIUpgradeException(
					new TranslateString(
							TranslateString.OneParam.BIFNDN_ERROR_RPD_MIGRATE,
							stdErrThread.getErrorString()));
		}

		// Reached for every exit code other than 255, including 0, so stderr text from a
		// successful run still appears as one warning per line.
		List<String> warnings = stdErrThread.getErrors();
		for (String warning : warnings) {
			logger.warning(new TranslateString(
					TranslateString.OneParam.BIFNDN_WARNING_RPD_MIGRATE,
					warning));
		}
		
		// Returned unchanged; RPDToIdentityAndPolicyStoreMigrator adds it to its warning total.
		return exitCode;
	}
	
	private void logEnvironment(BIUpgradeLogger logger, Map<String,String> env ) {
		logger.trace("Environment for RPD upgrade");
		for (Map.Entry<String, String> entry : env.entrySet() ) {
			logger.trace(new StringBuilder(entry.getKey()).append(" : ").append(entry.getValue()).toString());
		}
	}

	private void logCommand(BIUpgradeLogger logger, ProcessBuilder pb ) {
		for (String s: pb.command() ) {
			logger.trace(new StringBuilder("[").append(s).append("]").toString());
		}
	}

	private void writePassword(
			URIEncodedStringForRPD password,
			PrintWriter writer) throws IOException {
		// A null password still emits a line separator, so the tool always receives an input line
		// in that position.
		if (password != null) {
			writer.write(password.getURIEncodedString());
		}
		writer.print(System.getProperty("line.separator"));
		writer.flush();
	}

	private String getFullExecutablePath() {
		return new File(_pbEnv.getOBISExecutableDir(), "obieerpdmigrateutil").getAbsolutePath();
	}

	/**
	 * Copies the child's standard output into the log at INFO level; a BIUpgradeException from the
	 * copy is logged as an error and ends the thread.
	 */
	static final class StdOutToLogThread extends Thread {
		private final InputStream _is;
		private final BIUpgradeLogger _logger;

		StdOutToLogThread (InputStream is, BIUpgradeLogger logger) {
			_is = is;
			_logger = logger;
		}
		public void run() {
			try {
				_logger.writeStreamToLogFile(ODLLevel.INFO, _is);
			} catch (BIUpgradeException e) {
				_logger.error(e);
			}
		}
	}
	
	/**
	 * Collects each stderr line in order. The list is filled on this thread and read by the
	 * launching thread only after this thread has ended.
	 */
	static final class StoreStdErrThread extends Thread {
		private final InputStream _is;
		private final BIUpgradeLogger _logger;
		private List<String> errors = new Vector<String>();

		StoreStdErrThread (InputStream is, BIUpgradeLogger logger) {
			_is = is;
			_logger = logger;
		}
		List<String> getErrors() {
			return errors;
		}
		String getErrorString() {
			StringBuffer sb = new StringBuffer();
			for (String error : errors) {
				sb.append(error); 
				sb.append(" "); 
			}
			// trim drops the separator after the last line; with no lines the result is an empty
			// string.
			return sb.toString().trim();
		}
		public void run() {
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(_is));
			try {
				line = reader.readLine();
				while (line != null) {
					errors.add(line);
					line = reader.readLine();
				}

			} catch (IOException e) {
				// A read failure is logged, and the lines read before it stay in the list.
				_logger.error(e);
			}
		}
	}
}
