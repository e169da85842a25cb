/*
 * Looks up BI administration MBeans on a JMX connection and returns typed proxies for them. Each
 * getter passes an ObjectName pattern to querySingleObjectName, which queries the server and
 * insists on exactly one match before a proxy is built around that name. The returned proxies
 * forward each call over the same connection, so they are usable only while it stays open.
 * noThrowRollback lets callers undo BI domain changes on a failure path without a second exception
 * escaping.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import oracle.as.management.mbeans.opmn.OpmnMBean;
import oracle.bi.management.adminservices.mbeans.BIComponentMBean;
import oracle.bi.management.adminservices.mbeans.BIDomainMBean;
import oracle.bi.management.adminservices.mbeans.OracleInstanceMBean;
import oracle.bi.management.adminservices.mbeans.PresentationServerConfigurationMBean;
import oracle.bi.management.adminservices.mbeans.ServerConfigurationMBean;
import oracle.bi.management.bidomain.mbeans.ManagedServerProxyMXBean;

/**
 * Holds no state; all members are static.
 */
final class MBeanHelpers {

    // This is of the form <domainName>:<pathInfo>,*
    // additional key/value pairs can optionally be included.
    static final String MANAGED_SERVER_PROXY =
        "oracle.biee.local:*";

    /**
     * The trailing ",*" lets names carry extra key properties, so several deployed instances would
     * all match and make the lookup fail.
     */
    static final String OBIPS_ADMIN_MBEAN =
        "oracle.biee.admin:type=BIDomain.BIInstance.PresentationServerConfiguration,*";

    static final String OBIS_ADMIN_MBEAN =
        "oracle.biee.admin:type=BIDomain.BIInstance.ServerConfiguration,*";

    /**
     * Matches every MBean in the opmn domain, so the lookup succeeds only if exactly one is
     * registered there.
     */
    static final String OBIPS_OPMN_MBEAN =
        "oracle.as.management.mbeans.opmn:*";

    /**
     * No wildcard, so this is an exact name and the query returns zero or one name.
     */
    static final String BIDOMAIN_SERVICE = "oracle.biee.admin:type=BIDomain,group=Service";

    /**
     * With no trailing ",*", a matching name must have exactly these three keys; only the
     * oracleInstance value may vary.
     */
    static final String ORACLE_INSTANCE_MBEAN =
        "oracle.biee.admin:oracleInstance=*,type=BIDomain.OracleInstance,group=Service";


    static ManagedServerProxyMXBean getManagedServerProxy(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
        ObjectName name = querySingleObjectName(connection, MANAGED_SERVER_PROXY);
        return JMX.newMBeanProxy(connection,
                                 name,
                                 ManagedServerProxyMXBean.class);
    }

    static PresentationServerConfigurationMBean getOBIPSAdminMBean(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
        ObjectName name = querySingleObjectName(connection, OBIPS_ADMIN_MBEAN);
        return JMX.newMBeanProxy(connection, name, PresentationServerConfigurationMBean.class);
    }

    static ServerConfigurationMBean getOBISAdminMBean(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
        ObjectName name = querySingleObjectName(connection, OBIS_ADMIN_MBEAN);
        return JMX.newMBeanProxy(connection, name, ServerConfigurationMBean.class);
    }

    static OpmnMBean getOpmnMBean(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
        ObjectName name = querySingleObjectName(connection, OBIPS_OPMN_MBEAN);
        return JMX.newMBeanProxy(connection, name, OpmnMBean.class);
    }

    /**
     * The pattern is built from component, so each enum constant selects one BIComponent process
     * MBean.
     */
    static BIComponentMBean getBIComponentMBean(MBeanServerConnection connection, ComponentName component)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
        ObjectName name = querySingleObjectName(connection, getComponentObjectName(component));
        return JMX.newMBeanProxy(connection, name, BIComponentMBean.class);
    }
    

    static OracleInstanceMBean getOracleInstanceMBean(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {

        ObjectName name =
            querySingleObjectName(connection, ORACLE_INSTANCE_MBEAN);
        
        return JMX.newMBeanProxy(connection, name, OracleInstanceMBean.class);
    }
    
    /**
     * Catches Throwable, Errors included, and only logs it, so the method can be called while
     * another failure is being handled without replacing that failure.
     */
    static void noThrowRollback(BIDomainMBean domainMBean, 
                                BIUpgradeLogger logger) {
        try {
            domainMBean.rollback();
        }
        catch (Throwable rollbackError) {
            logger.trace("Error rolling back : ");
            logger.warning(rollbackError);
            // DO NOT THROW ANYTHING!!!
        }    
    }
    
    
    /**
     * Same lookup as getOracleInstanceMBean, returning only the instance home path.
     */
    static String getOracleInstance(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
    	return getOracleInstanceMBean(connection).getInstanceHome();
    }
    
    /**
     * Unlike the other getters this builds an MXBean proxy, so attribute and return values are
     * mapped through JMX open types.
     */
    static BIDomainMBean getBIDomainMBean(MBeanServerConnection connection)
    throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {

        ObjectName name = querySingleObjectName(connection, BIDOMAIN_SERVICE);
        return JMX.newMXBeanProxy(connection, name, BIDomainMBean.class);
    }
    
    /**
     * A null query means no extra filter. An unmatched pattern gives an empty set, and a malformed
     * searchString throws MalformedObjectNameException.
     */
    private static Set<ObjectName> getMultipleObjectsNames(MBeanServerConnection connection, String searchString) 
    throws MalformedObjectNameException, NullPointerException, IOException {

        return connection.queryNames(new ObjectName(searchString), null);
    }
    
    /**
     * For example, two matches throw BIUpgradeException carrying searchString and "2", and no
     * match carries "0".
     */
    private static ObjectName querySingleObjectName(MBeanServerConnection connection, String searchString) 
    throws BIUpgradeException, MalformedObjectNameException, NullPointerException, IOException {
        Set<ObjectName> names = getMultipleObjectsNames(connection, searchString);
        if (names.size() != 1) {
            throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_WRONG_NUMBER_INSTANCES, searchString, Integer.toString(names.size())));    			
        }
        return names.iterator().next();
    }
    
    /**
     * Constant names go into the ObjectName pattern verbatim through string concatenation.
     */
    enum ComponentName {obips1, obis1, obisch1, obijh1, obiccs1};
    
    private static String getComponentObjectName(ComponentName name)
    {
        // For obips1 this yields process=*_obips1, matching any process value ending in "_obips1"
        // under any instance and deployment.
        return "oracle.biee.admin:oracleInstance=*,type=BIDomain.BIInstanceDeployment.BIComponent,biInstance=*,process=*_" + name + ",group=Service";
    }
    
}
