// Stand-in for the policy store client: it works, over the domain's JMX connection, on the policy
// store that the domain stand-in server registers under NAME.
package oracle.bi.security.provision;

import java.security.Permission;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class PolicyStoreProxy
{
    public static final String NAME = "oracle.bi.security:service=PolicyStore";

    private final MBeanServerConnection _connection;
    private final ObjectName _name;

    public PolicyStoreProxy(MBeanServerConnection connection) throws Exception
    {
        _connection = connection;
        _name = new ObjectName(NAME);
    }

    /** Null for an unknown role. */
    public BIApplicationRole getApplicationRole(String roleName) throws Exception
    {
        Boolean exists = (Boolean) _connection.invoke(_name, "hasApplicationRole", new Object[] { roleName },
                                                      new String[] { String.class.getName() });
        return exists ? new BIApplicationRole(_connection, _name, roleName) : null;
    }

    public void createApplicationRole(String roleName, String displayName, String description) throws Exception
    {
        String s = String.class.getName();
        _connection.invoke(_name, "createApplicationRole", new Object[] { roleName, displayName, description },
                           new String[] { s, s, s });
    }

    public void grantPermissionToApplicationRole(Permission permission, BIApplicationRole role) throws Exception
    {
        _connection.invoke(_name, "grantPermission", new Object[] { role.getName(), permission },
                           new String[] { String.class.getName(), Permission.class.getName() });
    }
}
