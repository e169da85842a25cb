/*
 * Starts the OPMN server for the Oracle instance behind a JMX connection. The constructor reads
 * the instance home from the single Oracle instance MBean and builds an OpmnAdmin for it, which
 * startOpmn then uses.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;

import oracle.as.management.opmn.optic.OpmnAdmin;
import oracle.as.management.opmn.optic.OpticException;

public class OPMNUtil {
    private final OpmnAdmin _opmnAdmin;
	
    /**
     * Throws BIUpgradeException unless exactly one Oracle instance MBean matches.
     */
    public OPMNUtil(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
    	String  targetInstancePath = MBeanHelpers.getOracleInstanceMBean(connection).getInstanceHome();
        _opmnAdmin = new OpmnAdmin(targetInstancePath);
    }

    public void startOpmn()
    throws OpticException {
        _opmnAdmin.startOpmnServer();
    }
	
}
