// Part of the domain stand-in server (see DomainServer): the policy store, with application roles,
// their members, their mappings to the realm's groups and their granted permissions.
// PolicyStoreProxy and BIApplicationRole work on it over JMX. A member or a mapping that already
// stands is refused with ManagementException.
package standin.domain;

import java.security.Permission;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.as.jmx.framework.exceptions.ManagementException;

public class PolicyStore implements PolicyStoreServiceMBean
{
    /** An application role; the sets are what the role holds now. */
    public static final class Role
    {
        public final String displayName;
        public final String description;
        public final Set<String> members = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<String> groups = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<Permission> permissions = Collections.synchronizedSet(new LinkedHashSet<>());

        Role(String displayName, String description)
        {
            this.displayName = displayName;
            this.description = description;
        }
    }

    private final DomainServer _server;
    private final Map<String, Role> _roles = new ConcurrentHashMap<>();

    PolicyStore(DomainServer server)
    {
        _server = server;
    }

    /** The role of that name, or null. */
    public Role getRole(String name)
    {
        return _roles.get(name);
    }

    @Override
    public boolean hasApplicationRole(String name)
    {
        return _roles.containsKey(name);
    }

    @Override
    public void createApplicationRole(String name, String displayName, String description)
    {
        if (_roles.putIfAbsent(name, new Role(displayName, description)) != null)
            throw new IllegalArgumentException("Application role " + name + " already exists");
        _server.report("created application role " + name);
    }

    @Override
    public void addApplicationRoleMember(String role, String member) throws ManagementException
    {
        role(member);
        if (!role(role).members.add(member))
            throw new ManagementException(member + " is already a member of " + role);
        _server.report("application role " + member + " made a member of " + role);
    }

    @Override
    public void mapToEnterpriseGroup(String role, String group) throws ManagementException
    {
        if (!role(role).groups.add(group))
            throw new ManagementException(role + " is already mapped to group " + group);
        _server.report("application role " + role + " mapped to group " + group);
    }

    @Override
    public void grantPermission(String role, Permission permission)
    {
        role(role).permissions.add(permission);
        _server.report("granted " + permission.getName() + " to application role " + role);
    }

    private Role role(String name)
    {
        Role role = _roles.get(name);
        if (role == null)
            throw new IllegalArgumentException("No application role " + name);
        return role;
    }
}
