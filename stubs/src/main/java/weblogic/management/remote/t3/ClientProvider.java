// Stand-in for the domain's t3 JMX client provider. JMXConnectorFactory finds it through the
// provider package weblogic.management.remote; it turns service:jmx:t3://HOST:PORT/jndi/NAME into
// the JMX RMI address of the same host, port and name, where the domain stand-in server listens,
// and hands the JNDI principal and credentials on as the connector's credentials.
package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

public class ClientProvider implements JMXConnectorProvider
{
    @Override
    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException
    {
        String jndiName = serviceURL.getURLPath().replaceFirst("^/jndi/", "");
        JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost() + ":"
                                                 + serviceURL.getPort() + "/" + jndiName);
        Map<String, Object> rmiEnvironment = new HashMap<>();
        rmiEnvironment.put(JMXConnector.CREDENTIALS,
                           new String[] { (String) environment.get("java.naming.security.principal"),
                                          (String) environment.get("java.naming.security.credentials") });
        return JMXConnectorFactory.newJMXConnector(rmiURL, rmiEnvironment);
    }
}
