// Stand-in: interface of a domain MBean, with the methods the plug-in calls; the domain stand-in
// server (standin.domain.DomainServer) implements it.
package oracle.bi.management.adminservices.mbeans;

/** One BI process of the instance. */
public interface BIComponentMBean
{
    void start();
    void stop();
    boolean isStarted();
    /** "UP" or "DOWN". */
    String getStatus();
}
