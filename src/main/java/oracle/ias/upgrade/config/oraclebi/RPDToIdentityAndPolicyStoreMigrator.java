/*
 * Moves the users and groups of a repository into the WLS LDAP store and the policy store, summing
 * a warning count from every step. migrate runs the migration tool to export an LDIF temp file,
 * parses it, imports the file into LDAP, then builds the policy store from the parsed groups. The
 * policy store step makes one application role per group, links each role under the roles of its
 * parent groups, and maps each role to its enterprise group. Failures in these role steps are
 * logged and counted rather than thrown. getAppRoleForGroup maps three default group names to
 * singular role names.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;
import java.util.List;
import java.util.Set;

class RPDToIdentityAndPolicyStoreMigrator {
	/**
	 * Compared case-insensitively in getAppRoleForGroup; the administrators group is also left out
	 * of the hierarchy and the enterprise group mapping.
	 */
	final static String groupBIAdministrators = "BIAdministrators";
	final static String appRoleBIAdministrator = "BIAdministrator";
	final static String groupBIAuthors = "BIAuthors";
	final static String appRoleBIAuthor = "BIAuthor";
	final static String groupBIConsumers = "BIConsumers";
	final static String appRoleBIConsumer = "BIConsumer";

  static int migrate(String rpd, RPDMigrateUtilInterface rpdutil,
                     WLSImportLDIFInterface ldifImporter, PolicyStoreInterface policyStore,
                     BIUpgradeLogger logger, WLSConnectionSettings settings,
                     BIEnvironmentInterface environment)
    throws BIUpgradeException, IOException, InterruptedException
  {
      // Created with deleteOnExit, so the exported LDIF is removed when the JVM exits; migrate
      // itself does not call delete.
      TempFile ldiffile = new TempFile("export", ".ldif", logger);
      int warnings = 0;
      
      // The tool's exit code is added to the warnings, so 0 adds nothing. Code 255 throws and
      // stops the migration before LDAP or the policy store is touched.
      warnings += RPDToLDIF(rpd, ldiffile.getName(), rpdutil, logger, environment);
      // The file must already have been written by the tool, hence this order; the one parser then
      // feeds the whole policy store step.
      LDIFParser parser = LDIFParser.fromFile(ldiffile.getName());
      // The LDAP import reads the LDIF file again by path rather than using the parser.
      warnings += LDIFToLDAP(ldiffile.getName(), ldifImporter, logger, settings);
      logger.trace("Importing LDIF to the policystore .... ");
      warnings += LDIFToPolicyStore(parser, policyStore, logger);
      logger.trace("... finished importing LDIF to the policystore");
      return warnings;
  }

	static int LDIFToPolicyStore (
			LDIFParser parser,
			PolicyStoreInterface policyStore,
			BIUpgradeLogger logger) throws BIUpgradeException {
		
		// Roles are created here first, because mapGroupsToPolicyStore maps the roles that this
		// step makes.
		int warnings = createPolicyStoreHierarchy(parser, policyStore, logger);
		
		warnings += mapGroupsToPolicyStore(parser, policyStore, logger);
		return warnings; 
	}

	/**
	 * Add entries in the policy store corresponding to each group in the RPD.
	 */
	private static int mapGroupsToPolicyStore(LDIFParser parser, PolicyStoreInterface policyStore, 
			BIUpgradeLogger logger) throws BIUpgradeException {
		List<LDIFParser.Group>groups = parser.getAllGroups();
		int warnings = 0;
		
		for (LDIFParser.Group group: groups) {
			// The administrators group is skipped, so no enterprise group mapping is made for
			// BIAdministrator here.
			if (!group.getName().equalsIgnoreCase(groupBIAdministrators)) {
				// Add group to policy store
				try {
 
					// A failed mapping counts as one warning, and the loop goes on with the next
					// group. The role is the one createPolicyStoreHierarchy created for the group.
					policyStore.mapToEnterpriseGroup(getAppRoleForGroup(group.getName()),group.getName());
				} catch (BIUpgradeException biUEx) {
					logger.warning(biUEx);
					warnings++;
				}
			}
		}
		return warnings;
	}

  private static int LDIFToLDAP(String ldif,
                                WLSImportLDIFInterface ldifImporter,
                                BIUpgradeLogger logger, WLSConnectionSettings settings)
    throws BIUpgradeException, IOException
  {
      logger.trace("Importing LDIF to WLS/LDAP");
      // Whatever count the importer returns is added to the total by migrate.
      return ldifImporter.LDIFtoWLSLDAP(ldif, logger, settings);
  }

	private static int createPolicyStoreHierarchy(LDIFParser parser,
		                                           PolicyStoreInterface policyStore,
		                                           BIUpgradeLogger logger)
		throws BIUpgradeException
	{
		int warnings = 0;
		List<LDIFParser.Group>groups = parser.getAllGroups();

		//Create roles in policy store corresponding to groups specified in the RPD.
		for (LDIFParser.Group group: groups) {
			String appRole = getAppRoleForGroup(group.getName());
			// An existing role is left as it is and costs no warning; only newly created roles get
			// the BI Publisher permission grant.
			if (!policyStore.doesApplicationRoleExist(appRole)) {
				warnings += createApplicationRoleNoThrow(policyStore, appRole, group.getDescription(), logger);
			} else {
				logger.trace("Application role " + appRole + " already exists");
			}
		}

		//Define hierarchy.
		for (LDIFParser.Group group: groups) {
			// The administrators group's own parents are ignored, but it can still appear as the
			// parent of another group.
			if (!group.getName().equalsIgnoreCase(groupBIAdministrators)) {
				Set<String> parentGroups = group.getParentGroups();
				for (String parent : parentGroups) {
					// Each failed link adds one warning. For example, group Sales with parents
					// BIAuthors and Finance yields the links BIAuthor over Sales and Finance over
					// Sales.
					warnings += setParentChildRelationshipNoThrow(policyStore, getAppRoleForGroup(parent),getAppRoleForGroup(group.getName()), logger);
				}
			}
		}
		return warnings;
	}

	private static int createApplicationRoleNoThrow(PolicyStoreInterface policyStore,
			                                        String name, 
			                                        String group,
			                                        BIUpgradeLogger logger) {
		try {
			// The role name is also used as the second argument, and the group's description is
			// passed as the third.
			policyStore.createApplicationRole(name,name,group);
			logger.trace("Created application role " + name);
			
			// On success, the warning count is whatever the permission grant returns.
			return grantBIPublisherPermissions(policyStore, name, logger);
			
		} catch (Exception e) {
			logger.warning(new TranslateString(
					TranslateString.OneParam.BIFNDN_WARNING_ERROR_CREATING_APP_ROLE, name));
			logger.warning(e);
			// Any exception thrown in the try, including one from the permission grant, counts as
			// exactly one warning.
			return 1;
		}
	}

	private static int grantBIPublisherPermissions(
			PolicyStoreInterface policyStore, String roleName,
			BIUpgradeLogger logger) {
		return BIPublisherPermissions.grantPermissions(policyStore, roleName, logger);
	}

	private static int setParentChildRelationshipNoThrow(PolicyStoreInterface policyStore,
			                                             String parent,
			                                             String child,
			                                             BIUpgradeLogger logger) {
		try {
			policyStore.setParentChildRelationship(parent, child);
			return 0;
		} catch (Exception e) {
			logger.warning(e);
			return 1;
		}
	}

	// Convert the group name to application role name.
	// The default BI groups map to their singular application role names;
	// any other group keeps its own name.
	private static String getAppRoleForGroup(String group) {
		// For example, "BIAuthors" or "biauthors" returns "BIAuthor", while "Sales" comes back
		// unchanged as "Sales".
		if (group.equalsIgnoreCase(groupBIAdministrators)) {
            return appRoleBIAdministrator;
        } else if (group.equalsIgnoreCase(groupBIAuthors)) {
            return appRoleBIAuthor;
        } else if (group.equalsIgnoreCase(groupBIConsumers)) {
            return appRoleBIConsumer;
        } else {
            return group;
        }
    }

	private static int RPDToLDIF(String rpd, 
			                     String ldif,
			                     RPDMigrateUtilInterface rpdutil,
			                     BIUpgradeLogger logger, 
			                     BIEnvironmentInterface environment) 
			                    		  throws BIUpgradeException, IOException, InterruptedException {
		logger.trace("Exporting users and groups from RPD to LDIF");
		// The repository is passed as both input and output, so the tool writes back into the same
		// file, which RpdCopyUpgradeItem supplies as its temporary copy.
		return rpdutil.run(logger, rpd, rpd,ldif, 
				environment.get10gRPDAdminUsername(), 
				environment.get10gRPDAdminPassword(), 
				environment.get11gRpdPassphrase());
	}
}
