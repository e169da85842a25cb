package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;

/**
 * The migrator depends only on this type, so any runner of the tool works there.
 * checkAdminCredential is true only for exit code 0.
 */
interface RPDMigrateUtilInterface {
	/**
	 *  Run RPD migration tool to create an LDIF file containing user/groups
	 *  from the RPD
	 *  
	 * @param rpdSource        RPD to extract users and groups from.
	 * @param rpdDestination   RPD pathname.
	 * @param ldifDestination  LDIF pathname.
	 * @param password10g      The credential to access 10g.
	 * @param passphrase11g    The credential to encrypt passwords in 11g.
	 */
	int run(BIUpgradeLogger logger,
			String rpdSource,  
			String rpdDestination,
			String ldifDestination,
			URIEncodedStringForRPD userName10g, 
			URIEncodedStringForRPD password10g, 
			URIEncodedStringForRPD passphrase11g) throws BIUpgradeException, IOException, InterruptedException;
	/**
	 *  Run RPD migration tool with -C option.      
	 * @param pwd
	 * @return boolean
	 */
	boolean checkAdminCredential (
			BIUpgradeLogger logger,
			String rpdSource,  
			URIEncodedStringForRPD userName10g, 
			URIEncodedStringForRPD pwd) throws BIUpgradeException, IOException, InterruptedException;
}
