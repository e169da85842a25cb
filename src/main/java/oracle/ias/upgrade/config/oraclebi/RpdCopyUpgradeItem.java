/*
 * Upgrades a repository in three steps. It copies the source RPD into the JVM temp directory,
 * migrates its users and groups into LDAP and the policy store, and uploads the copy through the
 * BI server configuration MBean. The constructor looks up the BI server and BI domain MBeans and
 * refreshes the domain. doUpgrade runs the steps in that order and advances the progress count
 * after each one. The upload runs under a domain lock that is committed on success or rolled back
 * on any throwable. _upgraded becomes true only when every step finishes, and upgradeSuccessful
 * and printUpgradeResult report it.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;

import oracle.bi.management.adminservices.mbeans.BIDomainMBean;
import oracle.bi.management.adminservices.mbeans.ServerConfigurationMBean;
import oracle.ias.upgrade.Environment;

/**
 * An UpgradeItem to perform the upgrade of the RPD.
 * It copies the 10g RPD to a temporary location, migrates the RPD
 * users & groups, and finally uploads the resulting RPD through the
 * BI server MBean.
 */
final class RpdCopyUpgradeItem extends  ConfigUpgradeImpl {

	private final BIEnvironmentInterface _environment;
	/**
	 * Reset at the start of each doUpgrade, so a run that throws part-way reports failure.
	 */
	private boolean _upgraded = false;
	private final BIDomainMBean _domainMBean;
	private final ServerConfigurationMBean _obisAdminMBean;
	private final MBeanServerConnection _connection;
	
	RpdCopyUpgradeItem(BIUpgradeLogger logger, BIEnvironmentInterface environment, MBeanServerConnection connection) 
			throws IllegalStateException, IOException,
				   MalformedObjectNameException, NullPointerException, BIUpgradeException {
		super (logger, "RPD");		
		_environment = environment;
		_connection = connection;
		
		// Look up the BI server and BI domain MBeans and refresh the domain.
		_obisAdminMBean = MBeanHelpers.getOBISAdminMBean(connection);
		_domainMBean = MBeanHelpers.getBIDomainMBean(connection);
		_domainMBean.refresh();
	}

	@Override
	public final void doUpgrade(ProgressInterface progress) throws Throwable {
	    _upgraded = false;
		writeSupportNotificationsToLogFile();
		getLogger().trace("Copying the RPD to a temporary location.");
		progress.setCurrentStatusLabel(new TranslateString(
				TranslateString.NoParam.BIFNDN_NOTIFICATION_COPYING_RPD_TO_TEMP));
		// All later steps work on this copy and leave the source RPD untouched.
		String RPDInTempDir = copyRPDToTempDir();
		progress.incCurrentCount();
		progress.setCurrentStatusLabel(new TranslateString(
				TranslateString.NoParam.BIFNDN_NOTIFICATION_RPD_GROUPS_AND_USERS));
		// The migration tool rewrites the copy in place, so this step must finish before the copy
		// is uploaded.
		migrateRPDUsersAndGroups(RPDInTempDir);
		progress.incCurrentCount();

		// The lock is taken outside the try, so a failure to lock does not trigger the rollback.
		_domainMBean.lock();
		try {
		   progress.setCurrentStatusLabel(new TranslateString(
		           TranslateString.NoParam.BIFNDN_NOTIFICATION_LOADING_UPGRADED_RPD));

		   // The passphrase is passed in its getBaseString form here, whereas the migration tool
		   // received the URI-encoded form.
		   _obisAdminMBean.uploadRepository(RPDInTempDir, _environment.get11gRpdPassphrase().getBaseString());
		   _domainMBean.simpleCommit();
		   progress.incCurrentCount();
		} catch (Throwable t) {
			// After the rollback attempt, the original throwable is rethrown, so _upgraded stays
			// false.
			MBeanHelpers.noThrowRollback(_domainMBean, getLogger());
			throw t;
		}
        _upgraded = true;
	}

	private void writeSupportNotificationsToLogFile() {
		getLogger().notification(new TranslateString(
		        TranslateString.OneParam.BIFNDN_NOTIFICATION_10G_RPD,
		        _environment.get10gRPD().getAbsolutePath()));
	}



	public boolean upgradeSuccessful() {
		return _upgraded;
	}

	private void migrateRPDUsersAndGroups(String rpd) throws Exception {
		getLogger().notification(new TranslateString(
                TranslateString.NoParam.BIFNDN_NOTIFICATION_RPD_GROUPS_AND_USERS));
		
		final RPDMigrateUtil rpdMigrateUtil =
				new RPDMigrateUtil(Environment.getEnvironment().getOracleHome(),
									MBeanHelpers.getOracleInstance(_connection));
		WLSImportLDIF wlsImportLDIF = new WLSImportLDIF();
		PolicyStore policyStore = new PolicyStore(getLogger(),_connection);

		// Together with the trace after the call, this shows how many warnings the migration
		// added.
		getLogger().trace("Warning count 1 : " + getWarningCount());
		// Every migration warning, including the tool's exit code, is added to this item's warning
		// count.
		addWarnings(RPDToIdentityAndPolicyStoreMigrator.migrate(rpd, 
		                                           rpdMigrateUtil, 
		                                           wlsImportLDIF, 
		                                           policyStore,
		                                           getLogger(), 
		                                           WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings(),
		                                           new BIEnvironment(Environment.getEnvironment())));
		getLogger().trace("Warning count 2 : " + getWarningCount());
	}

	@Override
	public final String getComponentShortName() {
		return "Oracle Business Intelligence Repository";
	}

	@Override
	public final void printUpgradeResult() {
		printUpgradeStatistics(upgradeSuccessful());
	}

	@Override
	public String getDescription() {
		return "RPD";
	}

	/**
	 * Copies the 10g RPD into the temp directory and returns the copy's path.
	 */
	private String copyRPDToTempDir() throws BIUpgradeException, FileNotFoundException, IOException  {
		String rpdName = _environment.get10gRPD().getName();
		String tempDir = System.getProperty("java.io.tmpdir");
		String tempRPD = new File(tempDir, rpdName).getPath();
		// Rejects a source that already sits in the temp directory under the same name, compared
		// case-insensitively, because copying it would target itself; for example, tmpdir /tmp
		// with source /tmp/a.rpd throws.
		if (tempRPD.compareToIgnoreCase(_environment.get10gRPD().getAbsolutePath()) == 0) {
			throw new BIUpgradeException(new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_SRC_RPD_IN_TEMP_DIR,tempDir));
		}
	
		BIFileUtils.copyFile(_environment.get10gRPD(), new File(tempRPD), getLogger());
	    return tempRPD;
	}

}
