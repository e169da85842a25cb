// Stand-in for a group of the domain's identity store (its realm), found by IdentityStoreProxy.
package oracle.bi.security.provision;

public class BIEnterpriseGroup
{
    private final String _name;

    BIEnterpriseGroup(String name)
    {
        _name = name;
    }

    String getName()
    {
        return _name;
    }
}
