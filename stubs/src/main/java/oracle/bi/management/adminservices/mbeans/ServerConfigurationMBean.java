// Stand-in: interface of a domain MBean, with the methods the plug-in calls; the domain stand-in
// server (standin.domain.DomainServer) implements it.
package oracle.bi.management.adminservices.mbeans;

public interface ServerConfigurationMBean
{
    /** Under the domain lock; the repository is in place after simpleCommit. */
    void uploadRepository(String path, String passphrase);
}
