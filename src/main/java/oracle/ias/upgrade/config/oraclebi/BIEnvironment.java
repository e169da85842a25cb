package oracle.ias.upgrade.config.oraclebi;

import java.io.File;

import oracle.ias.upgrade.Environment;

// Raw access to the contents of the source 10g environment
// For encoded parameters we do the encoding and throw the dirty work of encoding
// away from the core logic.
public class BIEnvironment implements BIEnvironmentInterface
{
  Environment _environment;

  /**
   * Package-private, so instances are made within this package around the upgrade framework's
   * Environment.
   */
  BIEnvironment(Environment UAEnvironment )
  {
    _environment = UAEnvironment;
  }

  @Override
  public URIEncodedStringForRPD get10gRPDAdminPassword() throws BIUpgradeException
  {
    // The raw value goes straight to the encoder. Any encoding failure reaches the caller as
    // BIUpgradeException.
    return URIEncodedStringForRPD.encode10gAdminPassword(_environment.getRpdAdminPass());

  }

  @Override
  public URIEncodedStringForRPD get10gRPDAdminUsername() throws BIUpgradeException
  {
    return URIEncodedStringForRPD.encode10gAdminUserName(_environment.getRpdAdminUser());
  }

  @Override
  public URIEncodedStringForRPD get11gRpdPassphrase() throws BIUpgradeException
  {
    return URIEncodedStringForRPD.encode11gRPDPassword(_environment.getRpdPassword());
  }

  @Override
  public File get10gDeliveriesDir()
  {
    return fileFromString(_environment.getWebCatDeliveryDir());
  }

  @Override
  public File get10gRPD()
  {
    return fileFromString(_environment.getRpdFile());
  }

  @Override
  public File get10gWebcat()
  {
    return fileFromString(_environment.getWebCatDir());
  }

  /**
   * An unset path becomes null rather than a File for the current directory, so callers must check
   * for null. Whether the file exists is not checked.
   */
  private File fileFromString(String s)
  {
    if (s == null || s.isEmpty())
      return null;
    else
      return new File(s);
  }

}
