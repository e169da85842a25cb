// Part of the domain stand-in server (see DomainServer): the policy store's operations, called by
// PolicyStoreProxy and BIApplicationRole over JMX.
package standin.domain;

import java.security.Permission;

import oracle.as.jmx.framework.exceptions.ManagementException;

public interface PolicyStoreServiceMBean
{
    boolean hasApplicationRole(String name);
    void createApplicationRole(String name, String displayName, String description);
    void addApplicationRoleMember(String role, String member) throws ManagementException;
    void mapToEnterpriseGroup(String role, String group) throws ManagementException;
    void grantPermission(String role, Permission permission);
}
