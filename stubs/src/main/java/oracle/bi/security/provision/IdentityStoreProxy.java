// Stand-in for the identity store client: it finds the realm's groups, over the domain's JMX
// connection, in the identity store that the domain stand-in server registers under NAME.
package oracle.bi.security.provision;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class IdentityStoreProxy
{
    public static final String NAME = "oracle.bi.security:service=IdentityStore";

    private final MBeanServerConnection _connection;
    private final ObjectName _name;

    public IdentityStoreProxy(MBeanServerConnection connection) throws Exception
    {
        _connection = connection;
        _name = new ObjectName(NAME);
    }

    /** Fails for a group the realm doesn't hold. */
    public BIEnterpriseGroup getEnterpriseGroup(String groupName) throws Exception
    {
        Boolean exists = (Boolean) _connection.invoke(_name, "hasGroup", new Object[] { groupName },
                                                      new String[] { String.class.getName() });
        if (!exists)
            throw new IllegalArgumentException("The identity store holds no group " + groupName);
        return new BIEnterpriseGroup(groupName);
    }
}
