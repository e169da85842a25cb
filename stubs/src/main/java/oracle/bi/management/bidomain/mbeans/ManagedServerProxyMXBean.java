// Stand-in: interface of a domain MBean, with the methods the plug-in calls; the domain stand-in
// server (standin.domain.DomainServer) implements it.
package oracle.bi.management.bidomain.mbeans;

public interface ManagedServerProxyMXBean
{
    /** When set, the presentation server upgrades its catalog when it starts, then exits. */
    void setOBIPSUpgradeAndExit(boolean upgradeAndExit);
}
