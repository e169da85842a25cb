/*
 * Imports LDIF text into the WebLogic default authenticator through JMX and returns a warning
 * count. It opens a connection from the given settings, builds a proxy for the authenticator MBean
 * and calls importData in the DefaultAtn format.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import weblogic.management.utils.ErrorCollectionException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.security.providers.authentication.DefaultAuthenticatorMBean;

class WLSImportLDIF implements WLSImportLDIFInterface
{
	public int LDIFtoWLSLDAP(String ldif,BIUpgradeLogger logger,WLSConnectionSettings settings) throws BIUpgradeException, IOException
	{
		final String FORMAT = "DefaultAtn"; //Default authenticator ldif file format
		
		ObjectName on;
		try
		{
			// The realm name is fixed in this object name.
			on = new ObjectName("Security:Name=myrealmDefaultAuthenticator");
		} catch (Exception e)
		{
			throw new BIUpgradeException(e);
		}
		
		MBeanServerConnection connection = MBeanConnectionFactory.getConnection(logger,settings);
		
		
		// Building the proxy makes no remote call, so a missing MBean only shows up when
		// importData is invoked.
		DefaultAuthenticatorMBean daBean = JMX.newMBeanProxy(connection,on,DefaultAuthenticatorMBean.class);
		logger.trace("Connected to WLS Default Authenticator MBean...");
	    
		int warnings = 0;
	    try 
	    {
			daBean.importData(FORMAT,ldif,null);
	        logger.notification(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_WLS_LDAP_IMPORT_COMPLETED));
	    } catch (InvalidParameterException e) 
	    {
	        // A rejected parameter stops the upgrade, unlike collected errors.
	        throw new BIUpgradeException(e);
	    } catch (ErrorCollectionException e) 
	    {
	    	// Collected errors are not fatal: they are logged, then counted, so three failed
	    	// entries return 3.
	    	logger.warning(new TranslateString(TranslateString.NoParam.BIFNDN_WARNING_WLS_LDAP));
	    	logger.warning(e);
	    	//Each collected exception counts as a warning
	    	warnings = e.getExceptions().size();
	    }
	    // Stays 0 when the import raised no collected errors.
	    return warnings;
	}
	
	
}
