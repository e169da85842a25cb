package oracle.ias.upgrade.config.oraclebi;

import java.security.Permission;

/**  An interface for the Policy Store
 */
interface PolicyStoreInterface
{
    /**  Create an application role
     */
    void createApplicationRole(String roleName, String displayName, String description) throws BIUpgradeException;

    /**  Set a parent child relationship between the two roles
     */
    void setParentChildRelationship(String parent, String child) throws BIUpgradeException;

    /**  Map the application role to an enterprise (identity store) group.
     */
    void mapToEnterpriseGroup(String roleName, String groupName) throws BIUpgradeException;

    /**  Check to see if an application role exists.
     */
    Boolean doesApplicationRoleExist(String roleName);

    /**
     *  Grant permission to application role
     * 
     * @param roleName - role name to which permission will be granted
     * @param permission - permission to be granted
     */
    void grantPermissionToApplicationRole(String roleName, Permission permission) throws BIUpgradeException;
}
