package oracle.ias.upgrade.config.oraclebi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**.
 * A class which wraps the UAFW to write log messages.
 */
public class BIUpgradeLogger
{
  Logger _logger;

  /**.
   * Constructor.
   *
   * @param logger underlying logger.
   */
  public BIUpgradeLogger(Logger logger)
  {
    _logger = logger;
  }

  /**.
   * Trace the logger.
   *
   * @param msg log message
   */
  public void trace(String msg)
  {
    // Trace maps to FINE, below the default INFO threshold, so it shows only where the logger's
    // level allows it.
    _logger.fine(msg);
  }

  /**.
   * Notification logger.
   *
   * @param msg log message
   */
  public void notification(TranslateString msg)
  {
    _logger.info(msg.GetString());
  }

  /**.
   * Notification logger.
   *
   * @param msg log message
   */
  public void notificationAlreadyTranslated(String msg)
  {
    _logger.info(msg);
  }

  /**.
   * Warning logger.
   *
   * @param msg log message
   */
  public void warning(TranslateString msg)
  {
    _logger.warning(msg.GetString());
  }

  /**.
   * Warning logger.
   *
   * @param e exception.
   */
  public void warning(Throwable e)
  {
    // Logs only the message, with no class or stack trace. The message may be null.
    _logger.warning(e.getMessage());
  }

  /**.
   * Error logger.
   *
   * @param msg log message
   */
  public void error(TranslateString msg)
  {
    _logger.severe(msg.GetString());
  }

  /**.
   * Error logger (exception class and stack trace, no message).
   * @param e exception
   */
  public void error(Exception e)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(e.getClass());
    sb.append(Arrays.toString(e.getStackTrace()));

    _logger.severe(sb.toString());
  }

  /**.
   * Error logger (with stack track).
   *
   * @param msg log message
   * @param e exception
   */
  public void errorWithStackTrace(TranslateString msg, Exception e)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(msg.GetString());
    // The exception message follows the translated text with no separator.
    if (null != e.getMessage())
    {
      sb.append(e.getMessage());
    }
    sb.append(e.getClass());
    sb.append(Arrays.toString(e.getStackTrace()));
    _logger.severe(sb.toString());
  }

  /**.
   * Log an OBIPS nqquery log entry.
   *
   * @param entry OBIPS entry.
   */
  public void log(OBIPSLogEntry entry)
  {
    switch(entry.getEventType())
    {
      case ERROR:
        _logger.severe(entry.getMessage());
        break;
      case WARNING:
        _logger.warning(entry.getMessage());
        break;
      case NOTIFICATION:
        _logger.info(entry.getMessage());
        break;
      case TRACE:
        _logger.fine(entry.getMessage());
        break;
      // Any event type not listed above is rejected.
      default:
        throw new IllegalStateException();
    }
  }
  
  /**.
   * Logs the stream until there is no more stream to read.
   *
   * @param stream data stream.
   * @throws BIUpgradeException Upgrade exception.
   */
  public void writeStreamToLogFile(Level logLevel, 
                                   InputStream stream) throws BIUpgradeException
  {
    // Uses the platform default charset. Reading runs to end of stream, so this blocks until the
    // writer closes it. The stream is left open for the caller.
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    try
    {
      String line = reader.readLine();
      while (line != null)
      {
        _logger.log(logLevel, line);
        line = reader.readLine();
      }
    }
    catch (IOException e)
    {
     throw new BIUpgradeException(e);
    }

  }

}
