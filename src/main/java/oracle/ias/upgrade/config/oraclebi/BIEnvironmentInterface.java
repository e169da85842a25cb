package oracle.ias.upgrade.config.oraclebi;

import java.io.File;

/**
 * Provides access to various 10g components.  Some data is encoded for URIs.
 */
public interface BIEnvironmentInterface
{
  // Encoded parameters
  public URIEncodedStringForRPD get10gRPDAdminUsername() throws BIUpgradeException;
  public URIEncodedStringForRPD get10gRPDAdminPassword() throws BIUpgradeException;
  public URIEncodedStringForRPD get11gRpdPassphrase() throws BIUpgradeException;

  // Raw parameters
  public File get10gRPD();
  /**
   * Implementations may return null for an unset path. BIEnvironment does so for null or empty
   * values.
   */
  public File get10gWebcat();
  public File get10gDeliveriesDir();
}
