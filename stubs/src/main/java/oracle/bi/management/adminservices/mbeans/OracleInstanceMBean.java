// Stand-in: interface of a domain MBean, with the methods the plug-in calls; the domain stand-in
// server (standin.domain.DomainServer) implements it.
package oracle.bi.management.adminservices.mbeans;

public interface OracleInstanceMBean
{
    String getInstanceHome();
}
