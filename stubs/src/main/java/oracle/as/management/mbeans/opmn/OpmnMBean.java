// Stand-in: interface of the process manager's MBean; the plug-in looks it up but calls nothing on it.
package oracle.as.management.mbeans.opmn;

public interface OpmnMBean
{
}
