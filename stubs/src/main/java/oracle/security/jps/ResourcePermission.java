// Stand-in for the security platform's resource permission: a permission of a resource type on a
// named resource with a list of actions.
package oracle.security.jps;

import java.security.Permission;
import java.util.Objects;

public class ResourcePermission extends Permission
{
    private final String _resourceType;
    private final String _actions;

    public ResourcePermission(String resourceType, String resourceName, String actions)
    {
        super(resourceName);
        _resourceType = resourceType;
        _actions = actions;
    }

    @Override
    public boolean implies(Permission permission)
    {
        return equals(permission);
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ResourcePermission)) return false;
        ResourcePermission p = (ResourcePermission) other;
        return getName().equals(p.getName()) && _resourceType.equals(p._resourceType) && _actions.equals(p._actions);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_resourceType, getName(), _actions);
    }

    @Override
    public String getActions()
    {
        return _actions;
    }
}
