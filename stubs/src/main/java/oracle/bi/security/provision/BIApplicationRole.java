// Stand-in for an application role of the policy store, reached through PolicyStoreProxy. A member
// or a mapping that already stands fails with an MBeanException caused by ManagementException.
package oracle.bi.security.provision;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class BIApplicationRole
{
    private final MBeanServerConnection _connection;
    private final ObjectName _policyStore;
    private final String _name;

    BIApplicationRole(MBeanServerConnection connection, ObjectName policyStore, String name)
    {
        _connection = connection;
        _policyStore = policyStore;
        _name = name;
    }

    String getName()
    {
        return _name;
    }

    public void addApplicationRoleMember(BIApplicationRole member)
        throws MBeanException, InstanceNotFoundException, ReflectionException, IOException
    {
        invoke("addApplicationRoleMember", member.getName());
    }

    public void mapToEnterpriseGroup(BIEnterpriseGroup group)
        throws MBeanException, InstanceNotFoundException, ReflectionException, IOException
    {
        invoke("mapToEnterpriseGroup", group.getName());
    }

    private void invoke(String operation, String other)
        throws MBeanException, InstanceNotFoundException, ReflectionException, IOException
    {
        String s = String.class.getName();
        _connection.invoke(_policyStore, operation, new Object[] { _name, other }, new String[] { s, s });
    }
}
