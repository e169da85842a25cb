// The domain stand-in server: a plain stand-in for the domain that the plug-in drives over JMX.
// It listens on loopback only, at service:jmx:rmi:///jndi/rmi://127.0.0.1:PORT/<JNDI_NAME>, where
// the t3 client provider (weblogic.management.remote.t3.ClientProvider) sends the plug-in, refuses
// wrong credentials, lays out the instance's folders and registers the domain's MBeans. It prints
// each change it carries out. There are no real BI processes behind it.
//
//   java -cp target/classes standin.domain.DomainServer PORT ADMIN_USER ADMIN_PASSWORD INSTANCE_HOME
package standin.domain;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

import oracle.bi.management.adminservices.mbeans.BIComponentMBean;
import oracle.bi.management.adminservices.mbeans.BIDomainMBean;
import oracle.bi.management.adminservices.mbeans.OracleInstanceMBean;
import oracle.bi.management.adminservices.mbeans.PresentationServerConfigurationMBean;
import oracle.bi.management.adminservices.mbeans.ServerConfigurationMBean;
import oracle.bi.management.bidomain.mbeans.ManagedServerProxyMXBean;
import oracle.bi.security.provision.IdentityStoreProxy;
import oracle.bi.security.provision.PolicyStoreProxy;
import weblogic.security.providers.authentication.DefaultAuthenticatorMBean;

public class DomainServer
{
    public static final String JNDI_NAME = "weblogic.management.mbeanservers.domainruntime";
    static final String INSTANCE = "instance1";
    static final String BI_INSTANCE = "coreapplication";
    static final String[] PROCESSES = { "obis1", "obips1", "obisch1", "obijh1", "obiccs1" };

    /** Listens on loopback only; one instance, so the registry and the connector share the port. */
    private static final RMIServerSocketFactory LOOPBACK = new RMIServerSocketFactory() {
        @Override
        public ServerSocket createServerSocket(int port) throws IOException
        {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
    };

    private final File _instanceHome;
    private final File _presentationLogDir;
    private final Domain _domain;
    private final Realm _realm = new Realm(this);
    private final PolicyStore _policyStore = new PolicyStore(this);
    private Registry _registry;
    private JMXConnectorServer _connectorServer;

    public DomainServer(File instanceHome)
    {
        _instanceHome = instanceHome.getAbsoluteFile();
        File bifoundation = new File(_instanceHome, "bifoundation");
        File repositoryDir = new File(bifoundation, "OracleBIServerComponent/" + BI_INSTANCE + "_obis1/repository");
        _presentationLogDir = new File(_instanceHome,
                                       "diagnostics/logs/OracleBIPresentationServicesComponent/" + BI_INSTANCE + "_obips1");
        File catalogDir = new File(bifoundation, "OracleBIPresentationServicesComponent/" + BI_INSTANCE + "_obips1/catalog");
        for (File dir : new File[] { repositoryDir, _presentationLogDir, catalogDir })
            dir.mkdirs();
        _domain = new Domain(this, _instanceHome, repositoryDir);
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 4) {
            System.err.println("usage: DomainServer PORT ADMIN_USER ADMIN_PASSWORD INSTANCE_HOME");
            System.exit(2);
        }
        new DomainServer(new File(args[3])).start(Integer.parseInt(args[0]), args[1], args[2]);
        Thread.currentThread().join();
    }

    public void start(int port, String user, String password) throws IOException, JMException
    {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        register(server);
        _registry = LocateRegistry.createRegistry(port, null, LOOPBACK);
        Map<String, Object> environment = new HashMap<>();
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, LOOPBACK);
        // Only the one user and password given to start() pass, compared as plain strings, unlike
        // WebLogic, which checks the credentials against the users of its security realm.
        environment.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
            String[] pair = credentials instanceof String[] ? (String[]) credentials : new String[0];
            if (pair.length != 2 || !user.equals(pair[0]) || !password.equals(pair[1]))
                throw new SecurityException("Wrong user name or password");
            // The subject carries no principals, unlike a WebLogic login, which yields a subject
            // holding the user's and its groups' principals.
            return new Subject();
        });
        // WebLogic serves this JNDI name through its t3 or IIOP JMX connectors; this stub serves
        // it through the JDK's RMI connector instead.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1:" + port + "/jndi/rmi://127.0.0.1:" + port
                                              + "/" + JNDI_NAME);
        _connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, environment, server);
        _connectorServer.start();
        report("listening at " + url + ", instance home " + _instanceHome);
    }

    public void stop() throws IOException
    {
        _connectorServer.stop();
        try {
            UnicastRemoteObject.unexportObject(_registry, true);
        } catch (NoSuchObjectException e) {
            // already gone
        }
    }

    private void register(MBeanServer server) throws JMException
    {
        String admin = "oracle.biee.admin:";
        server.registerMBean(new StandardMBean(_domain, BIDomainMBean.class, true),
                             new ObjectName(admin + "type=BIDomain,group=Service"));
        server.registerMBean(new StandardMBean(_domain, OracleInstanceMBean.class),
                             new ObjectName(admin + "oracleInstance=" + INSTANCE + ",type=BIDomain.OracleInstance,group=Service"));
        server.registerMBean(new StandardMBean(_domain, PresentationServerConfigurationMBean.class),
                             new ObjectName(admin + "type=BIDomain.BIInstance.PresentationServerConfiguration,biInstance="
                                            + BI_INSTANCE + ",group=Service"));
        server.registerMBean(new StandardMBean(_domain, ServerConfigurationMBean.class),
                             new ObjectName(admin + "type=BIDomain.BIInstance.ServerConfiguration,biInstance="
                                            + BI_INSTANCE + ",group=Service"));
        server.registerMBean(new StandardMBean(_domain, ManagedServerProxyMXBean.class),
                             new ObjectName("oracle.biee.local:type=ManagedServerProxy,name=bi_server1"));
        for (String process : PROCESSES)
            server.registerMBean(new StandardMBean(new BIComponent(this, process), BIComponentMBean.class),
                                 new ObjectName(admin + "oracleInstance=" + INSTANCE
                                                + ",type=BIDomain.BIInstanceDeployment.BIComponent,biInstance="
                                                + BI_INSTANCE + ",process=" + BI_INSTANCE + "_" + process + ",group=Service"));
        server.registerMBean(new StandardMBean(_realm, DefaultAuthenticatorMBean.class),
                             new ObjectName("Security:Name=myrealmDefaultAuthenticator"));
        server.registerMBean(new StandardMBean(_realm, IdentityStoreMBean.class), new ObjectName(IdentityStoreProxy.NAME));
        server.registerMBean(new StandardMBean(_policyStore, PolicyStoreServiceMBean.class),
                             new ObjectName(PolicyStoreProxy.NAME));
    }

    Domain getDomain()
    {
        return _domain;
    }

    File getPresentationLogDir()
    {
        return _presentationLogDir;
    }

    public Realm getRealm()
    {
        return _realm;
    }

    public PolicyStore getPolicyStore()
    {
        return _policyStore;
    }

    /** Prints a change the server carried out. */
    void report(String change)
    {
        System.out.println("domain: " + change);
    }
}
