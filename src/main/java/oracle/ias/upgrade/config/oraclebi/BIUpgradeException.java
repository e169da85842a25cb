package oracle.ias.upgrade.config.oraclebi;

/**
 * Represents a failure in the upgrade.  Top level exception.
 */
public class BIUpgradeException extends Exception
{
  public BIUpgradeException(TranslateString msg)
  {
    // The message is translated once, when the exception is created.
    super(msg.GetString());
  }
  
  public BIUpgradeException(Exception e)
  {
    super(e);   
  }
  
  public BIUpgradeException(TranslateString msg, Exception e)
  {
    super(msg.GetString(), e);      
  }
}
