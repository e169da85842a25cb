/*
 * Opens a JMX connection to the WebLogic domain runtime MBean server over t3. It uses the host,
 * port, user name and password from WLSConnectionSettings and returns the server connection for
 * MBean calls.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;
import java.util.HashMap;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class MBeanConnectionFactory
{
  // Connect via JMX
  static MBeanServerConnection getConnection(BIUpgradeLogger logger, WLSConnectionSettings settings)
                                                        throws IOException
  {
    // Connect to protocol specific protocol handler

    String url = ConstructJMXConnectionString(settings);
    JMXServiceURL serviceURL = new JMXServiceURL(url);
    HashMap<String, String> env = new HashMap<String, String>();

    // The user name and password are passed as the JNDI security principal and credentials.
    env.put("java.naming.security.principal", settings.get_username());

    env.put("java.naming.security.credentials", settings.get_password());
    // Tells JMXConnectorFactory to look for the t3 protocol provider in the WebLogic remote
    // package.
    env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
    JMXConnector jmxConnector = JMXConnectorFactory.connect(serviceURL, env);
    logger.trace("MBean connection made : " + url);
    return jmxConnector.getMBeanServerConnection();
  }

  private static String ConstructJMXConnectionString(WLSConnectionSettings settings)
  {
    String host = settings.get_host();
    String port = settings.get_port();

    return "service:jmx:t3://" + host + ":" + port + "/jndi/weblogic.management.mbeanservers.domainruntime";
  }

}
