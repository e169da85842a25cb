/*
 * Declares the LDIF import into WebLogic LDAP, returning its warning count.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;

interface WLSImportLDIFInterface
{
	//returns number of warnings
	public int LDIFtoWLSLDAP(String ldif,BIUpgradeLogger logger,WLSConnectionSettings settings) throws BIUpgradeException, IOException;
}
