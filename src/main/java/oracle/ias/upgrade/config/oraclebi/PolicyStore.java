/*
 * Wraps a policy store proxy and an identity store proxy, both built over one
 * MBeanServerConnection. Through them it creates application roles, nests them, maps them to
 * enterprise groups and grants them permissions, tracing changes through the BIUpgradeLogger.
 * Failures reach callers as BIUpgradeException. An MBeanException whose cause is a
 * ManagementException is treated as an existing membership or mapping and is only traced.
 * getApplicationRole supplies the not-found error used by the hierarchy and grant operations.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.security.Permission;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;

import oracle.as.jmx.framework.exceptions.ManagementException;
import oracle.bi.security.provision.BIApplicationRole;
import oracle.bi.security.provision.BIEnterpriseGroup;
import oracle.bi.security.provision.IdentityStoreProxy;
import oracle.bi.security.provision.PolicyStoreProxy;

/**  An implementation of the PolicyStore Interface
 */
class PolicyStore implements PolicyStoreInterface
{

    /**  The policyStoreProxy is the workhorse for this class
     */
    private PolicyStoreProxy _policyStoreProxy;

    /**  The identityStoreProxy is required for the mapToEnterpriseGroup call.
     */
    private IdentityStoreProxy _identityStoreProxy;

    /**  Log all operations
     */
    private BIUpgradeLogger _logger;

    /**  Constructor, create all of the required proxies
     */
     PolicyStore(BIUpgradeLogger logger, MBeanServerConnection connection) throws Exception
     {
        _logger = logger;
        // Both proxies are built from the same connection during construction; any failure
        // propagates as a plain Exception and no instance is created.
        _policyStoreProxy = new PolicyStoreProxy(connection);
        _identityStoreProxy = new IdentityStoreProxy(connection);
     }

     /**  Does this applicationRole exist
      */
     public Boolean doesApplicationRoleExist(String roleName)
     {
         BIApplicationRole role = null;
         try {
            // Any lookup exception is swallowed, so a failing store reads the same as a role that
            // does not exist.
            role = _policyStoreProxy.getApplicationRole(roleName);
         } catch (Exception ignored) {}
         return (role != null);
     }

     /* @see PolicyStoreInterface#createApplicationRole(String, String, String)
     */
    public void createApplicationRole(String roleName, String displayName, String description) throws BIUpgradeException
    {

         try {
            _policyStoreProxy.createApplicationRole(roleName, displayName, description);
            // The trace is written only after the proxy call returns, so a failed create leaves no
            // success line in the log.
            _logger.trace("Created application role "+roleName);
        } catch (Exception e) {
            throw new BIUpgradeException(e);
        }
    }

    /* @see PolicyStoreInterface#setParentChildRelationship(String, String)
     */
    public void setParentChildRelationship(String parent, String child) throws BIUpgradeException
                                                                         
    {
        try {
            _logger.trace("Setting application role "+child+" as child of "+parent);
            // Both roles are looked up before the member is added. A missing role raises
            // BIUpgradeException from getApplicationRole, which the general catch then rewraps as
            // the hierarchy error.
            BIApplicationRole parentRole = getApplicationRole(parent);
            BIApplicationRole childRole = getApplicationRole(child);
            parentRole.addApplicationRoleMember(childRole);
        } catch (MBeanException originalException) {
            Throwable cause = originalException.getCause();
            // A ManagementException cause is taken to mean the child is already a member, so
            // repeating this call does not fail.
            if (cause instanceof ManagementException) {
                _logger.trace("Application role "+child+" already set as child of "+parent);
            } else {
                throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_APP_ROLE_HIERARCHY, child, parent), 
                                             originalException);
            }
        } catch (Exception e) {
            throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_APP_ROLE_HIERARCHY, child, parent), e);
        }

    }

    /* @see PolicyStoreInterface#mapToEnterpriseGroup(String, String)
     */
    public void mapToEnterpriseGroup(String roleName, String groupName) throws BIUpgradeException
    {
        try {
            // Unlike the hierarchy and grant methods, this fetches the role straight from the
            // proxy, without the not-found check. Every exception other than the MBeanException
            // case becomes the role-map error.
            BIApplicationRole role = _policyStoreProxy.getApplicationRole(roleName);
            BIEnterpriseGroup group = _identityStoreProxy.getEnterpriseGroup(groupName);
            role.mapToEnterpriseGroup(group);
            _logger.trace("Mapped application role "+roleName+" to enterprise group "+groupName);
        } catch (MBeanException originalException) {
            Throwable cause = originalException.getCause();
            if (cause instanceof ManagementException) {
                _logger.trace("Application role "+roleName+" is already mapped to enterprise group "+groupName);
            } else {
                throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_APP_ROLE_MAP, roleName,
                                                                 groupName), originalException);
            }
        } catch (Exception e) {
            throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_APP_ROLE_MAP, roleName, groupName), e);
        }

    }

    /**  Get a role for the specified name, or throw an Exception if it can't be found.
     */
     private BIApplicationRole getApplicationRole(String name) throws Exception
     {
        // Turns a null lookup into a translated not-found BIUpgradeException; exceptions from the
        // proxy itself pass through unchanged.
        BIApplicationRole role= _policyStoreProxy.getApplicationRole(name);
        if (role == null) {
            throw new BIUpgradeException(new TranslateString
                (TranslateString.OneParam.BIFNDN_ERROR_APP_ROLE_NOT_FOUND, name));
        }
        return role;
    }

    /** @see PolicyStoreInterface#grantPermissionToApplicationRole(String, Permission)
     */
    public void grantPermissionToApplicationRole(String roleName, Permission permission) throws BIUpgradeException
    {
        try {
            BIApplicationRole role = getApplicationRole(roleName);
            _policyStoreProxy.grantPermissionToApplicationRole(permission, role);
        } catch (BIUpgradeException ue) { // just rethrow if above exception
            throw ue; 
        } catch (Exception e) {
            throw new BIUpgradeException(e);
        }
    }

}
