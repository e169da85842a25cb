// Stand-in: interface of a domain MBean, with the methods the plug-in calls; the domain stand-in
// server (standin.domain.DomainServer) implements it.
package oracle.bi.management.adminservices.mbeans;

/** The domain's configuration lock: changes made under lock() take effect at simpleCommit(). */
public interface BIDomainMBean
{
    void refresh();
    void lock();
    void simpleCommit();
    void rollback();
}
