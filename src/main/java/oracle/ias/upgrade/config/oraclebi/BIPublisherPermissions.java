/*
 * Grants publisher resource permissions to an application role from a fixed table keyed by role
 * name. The public grantPermissions turns the name into a BIPRole, looks up its BIPPermission list
 * and grants each entry separately through the policy store. A failed grant is logged and counted
 * instead of stopping the loop, so the caller gets the number of permissions that could not be
 * granted. An unknown role grants nothing and returns 0.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.security.Permission;

import oracle.security.jps.ResourcePermission;

/**
 * Grant some fine grained role based permissions to each.
 */
public class BIPublisherPermissions
{
  /**
   * Grant permissions to a ROLE.
   * 
   * @param policyStore policy store.
   * @param roleName Application Role name.
   * @param logger
   * @return Warning count.
   */
  static public int grantPermissions(PolicyStoreInterface policyStore, 
                                     String roleName, 
                                     BIUpgradeLogger logger)
  {
    // valueOf is case sensitive, and any exception, including the one for a null name, falls back
    // to OTHER, so "xmlp_admin" maps to OTHER.
    BIPRole role = BIPRole.parseRoleName(roleName);
    
    return grantPermissions(policyStore, roleName, logger, BIPPermission.permissionsToGrant(role));
  }
  
  private static int grantPermissions(PolicyStoreInterface policyStore, 
                                     String roleName, 
                                     BIUpgradeLogger logger,
                                     BIPPermission[] permissions)
  {
    // OTHER yields an empty array, so nothing is logged or granted.
    if (permissions == null || permissions.length == 0)
      return 0;
    
    logger.trace("Grant the following permissions to role "+roleName+":");
   
    int warnings = 0;
    for (BIPPermission permission : permissions) {
      logger.trace(permission.toString());      
      // Adds one warning per failed grant; for XMLP_SCHEDULER with one of its three grants
      // failing, the result is 1.
      warnings += grantPermission(policyStore, roleName, logger, permission);      
    }

    return warnings;
  }

  
  private static int grantPermission(PolicyStoreInterface policyStore, 
                                     String roleName, 
                                     BIUpgradeLogger logger,
                                     BIPPermission p) 
  {

    // Grant the permission
    try
    {
      policyStore.grantPermissionToApplicationRole(roleName, p.toPermission());
      return 0; // i.e. no warnings
    }
    catch (BIUpgradeException ex)
    {
      // Failure is OK
      TranslateString msg = new TranslateString(TranslateString.TwoParam.BIFNDN_WARNING_ERROR_GRANTING_PERMISSION, p.name(), roleName); 
      logger.warning(msg);
      logger.warning(ex);      
      // Only BIUpgradeException is absorbed here; any other exception from the policy store still
      // propagates to the caller.
      return 1;
    }
  }
  
  /**
   * These are our known roles.
   */
  public enum BIPRole
  {
    OTHER,
    XMLP_ANALYZER_EXCEL,
    XMLP_ANALYZER_ONLINE,
    XMLP_SCHEDULER,
    XMLP_TEMPLATE_BUILDER,
    XMLP_DEVELOPER,
    XMLP_ADMIN;
    
    public static BIPRole parseRoleName(String roleName) {
      try {
      return BIPRole.valueOf(roleName);
      }
      catch(Exception e)
      {
        return OTHER;
      }
    }
  };

  
  /**
   * These are the permissions we interested in.
   */
  public enum BIPPermission {
    accessExcelReportAnalyzer,
    accessOnlineReportAnalyzer,
    runReportOnline,
    accessReportOutput,
    scheduleReport,
    developReport,
    developDataModel,
    administerServer;
    
    /**
     * @return The name of the resource for a given permission e.g. oracle.bi.publisher.accessExcelReportAnalyzer
     */
    public String getResourceName()
    {
      // For scheduleReport this gives oracle.bi.publisher.scheduleReport.
      return "oracle.bi.publisher."+name();
    }
    
    /**
     * @return The Permission object.
     */
    public Permission toPermission()
    {
      // Built from the fixed string oracle.bi.publisher.permission, the resource name above and
      // the fixed string _all_.
      return new ResourcePermission("oracle.bi.publisher.permission", this.getResourceName(),"_all_");
    }
    
    /**
     * Returns the permissions to grant to the given role.
     * @param role
     * @return
     */
    public static BIPPermission[] permissionsToGrant(BIPRole role)
    {
      // Each role gets a fixed list. The developer list holds every permission except
      // administerServer, and XMLP_ADMIN adds that one to reach all eight.
      switch (role)
      {
        case OTHER:
          return new BIPPermission[] { };
        case XMLP_ANALYZER_EXCEL:
          return new BIPPermission [] { runReportOnline, accessReportOutput, accessExcelReportAnalyzer };
        case XMLP_ANALYZER_ONLINE:
          return new BIPPermission [] { runReportOnline, accessReportOutput, accessOnlineReportAnalyzer };
        case XMLP_SCHEDULER:
          return new BIPPermission [] { runReportOnline, scheduleReport, accessReportOutput };
        case XMLP_TEMPLATE_BUILDER:
          return new BIPPermission [] { developReport, runReportOnline, accessReportOutput };
        case XMLP_DEVELOPER:
          return new BIPPermission [] { developReport, developDataModel, runReportOnline, scheduleReport, accessReportOutput, accessExcelReportAnalyzer, accessOnlineReportAnalyzer };
        case XMLP_ADMIN: 
          return new BIPPermission [] { administerServer,developReport, developDataModel, runReportOnline, scheduleReport, accessReportOutput, accessExcelReportAnalyzer, accessOnlineReportAnalyzer };
        default:
          // Reached only if a BIPRole constant is added without a matching case here.
          throw new RuntimeException("Unrecognised BIPRole: "+role);
      }
    }
  };

}
