/*
 * Copies a source web catalog, and its deliveries directory when one exists, into a catalog folder
 * under the Oracle instance's presentation services component, then runs UpgradeWebcat on the copy
 * and adds its warning and error counts to this item. doUpgrade drives the steps in order: log the
 * paths, copy the catalog (skipped when the destination is the source), copy deliveries, upgrade,
 * then either throw or mark success. Destination paths are rebuilt on every call through
 * get11gCatalogDir, which asks the MBean connection for the instance directory. The _upgraded
 * flag, set only at the end of doUpgrade, is what upgradeSuccessful and printUpgradeResult report.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.File;
import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;

class WebCatCopyUpgradeItem extends ConfigUpgradeImpl {

	/**
	 * False until a doUpgrade call finishes without throwing, so any exception leaves it false.
	 */
	private boolean                     _upgraded = false;
    
    private final MBeanServerConnection _connection;
    
    private final BIEnvironmentInterface    _environment;

    WebCatCopyUpgradeItem(BIUpgradeLogger logger,
                          BIEnvironmentInterface environmentInterface,
                          MBeanServerConnection connection)
		  throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
    		
        super(logger, "Web catalog");
        
        _connection = connection;            
        _environment = environmentInterface;

    }

    @Override
    public final void doUpgrade(ProgressInterface progress) throws Throwable {

        // Reset first so a failed rerun cannot report success left over from an earlier run.
        _upgraded = false;
       
        writeSupportNotificationsToLogFile();

        File destPath = getCatalogDestination();
       
        // When the paths match, copyWebCatToOraHome would rename the existing destination, which
        // is the source itself, to a backup and then copy from a path that no longer exists.
        if (!destPath.equals(_environment.get10gWebcat()))
	    	copyWebCatToOraHome(destPath, progress);
        
        CopyDeliveriesDir(progress);
        
        UpgradeWebcat uw = new UpgradeWebcat(_connection, getLogger(), progress);
        // The upgrade works on the copied catalog path, not on the source returned by
        // get10gWebcat.
        boolean complete = uw.upgrade(destPath.getAbsolutePath());
        
        // Counts are added before the completeness check, so they are kept even when the exception
        // below is thrown.
        addWarnings(uw.getWarningCount());
        addErrors(uw.getErrorCount());

        if (!complete)
        {
        	String obipsLoggingDir = uw.getOBIPSLogDir();
            // The message carries the log directory reported by UpgradeWebcat so the failure can
            // be traced there.
            throw new BIUpgradeException(new TranslateString(TranslateString.OneParam.BIFNDN_ERROR_WEBCAT_UPGRADE_FAILED, obipsLoggingDir));
        }
        
        // At this point, we're quite successful...
        _upgraded = true;
        getLogger().notification(new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_UPGRADE_SUCCESS_STARTED_COMPONENT, "OBIPS Catalog", "Oracle BI Presentation Services"));

    }


    private void writeSupportNotificationsToLogFile() throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {

    	getLogger().notification(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_10G_CATALOG, _environment.get10gWebcat().getAbsolutePath()));
    	// Each destination call queries the MBean connection again to build its path.
    	getLogger().notification(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_11G_CATALOG, getCatalogDestination().getAbsolutePath()));
    	// The source may have no deliveries directory
    	if (null != _environment.get10gDeliveriesDir())
    		getLogger().notification(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_10G_DELIVERIES, _environment.get10gDeliveriesDir().getAbsolutePath()));
    	getLogger().notification(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_11G_DELIVERIES, getDeliveriesDestination().getAbsolutePath()));
    	
    }
    
        
    /**
     * Deliveries go to a "deliveries" folder beside the catalog, and IOException from the copy is
     * wrapped in BIUpgradeException.
     */
    private void CopyDeliveriesDir(ProgressInterface progress) throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException {
        
    	// Nothing to copy if the source has no deliveries directory
        if (null == _environment.get10gDeliveriesDir())
        {
        	return;
        }
        
    	File destDeliveriesDir = getDeliveriesDestination();
 	   
    	getLogger().trace("Copying deliveries folder from source to target location..");      
        getLogger().trace("Source : " + _environment.get10gDeliveriesDir().getAbsolutePath());
        getLogger().trace("Destination : " + destDeliveriesDir.getAbsolutePath());

        try{
        	BIFileUtils.copyFiles(_environment.get10gDeliveriesDir(), destDeliveriesDir, progress, TranslateString.OneParam.BIFNDN_NOTIFICATION_COPIED_DELIVERIES_FILE_X, getLogger()); 
        	
        } catch( IOException e1 ){
				throw new BIUpgradeException(e1);
		}
    
    }
    
    private File getCatalogDestination() throws BIUpgradeException, MalformedObjectNameException, NullPointerException, IOException {
    	// The catalog keeps its source folder name: a source named sales ends up at
    	// <component>/catalog/sales.
    	return new File(get11gCatalogDir() + File.separator + _environment.get10gWebcat().getName());
    }

    private File getDeliveriesDestination() throws BIUpgradeException, MalformedObjectNameException, NullPointerException, IOException {
    	return new File(get11gCatalogDir() + File.separator + "deliveries");
    }

    private String get11gCatalogDir() throws BIUpgradeException, MalformedObjectNameException, NullPointerException, IOException{
    	
    	String OBIPSComponentDir = MBeanHelpers.getOracleInstance(_connection) +
    	File.separator + "bifoundation" + File.separator + "OracleBIPresentationServicesComponent" + File.separator;
    	
    	// The component folder is expected to hold one subdirectory, whose name becomes part of
    	// the path.
    	String component = BIFileUtils.getSingleSubdirectory(OBIPSComponentDir);
 	
    	// Result has the form
    	// <instance>/bifoundation/OracleBIPresentationServicesComponent/<subdir>/catalog.
    	return OBIPSComponentDir + component + File.separator + "catalog";

    }
    
    private void copyWebCatToOraHome(File destPath, ProgressInterface progress) throws BIUpgradeException {
        
    	// An existing destination is moved aside rather than overwritten or merged.
    	if (destPath.exists())
    	{
    		int counter = 1;
    		// Post-increment means the first candidate is dest.upgrade.1 and counter is 2; if that
    		// exists the loop tries dest.upgrade.2, then 3, until a free name is found.
    		File backupPath = new File(destPath.getAbsolutePath() + ".upgrade." + Integer.toString(counter++));
    		
    		while (backupPath.exists())
    			backupPath = new File(destPath.getAbsolutePath() + ".upgrade." + Integer.toString(counter++));
    		
    		// renameTo reports failure only by returning false, so it is turned into an exception
    		// here.
    		if (!destPath.renameTo(backupPath))
    		  throw new BIUpgradeException(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_COULDNT_RENAME_DIRECTORY_X_TO_Y, destPath.getAbsolutePath(), backupPath.getAbsolutePath()));
    	}  
    		
    	// The label is set before the copy so progress updates from copyFiles show under it.
    	progress.setCurrentStatusLabel(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_COPYING_WEBCAT));
    	getLogger().trace("Copying webcat from source to target location..");
        getLogger().trace("webcat source : " + _environment.get10gWebcat().getAbsolutePath());
        getLogger().trace("webcat dest : " + destPath.getAbsolutePath());
        
        try{
    	   BIFileUtils.copyFiles(_environment.get10gWebcat(), destPath, progress, TranslateString.OneParam.BIFNDN_NOTIFICATION_COPIED_WEBCAT_FILE_X, getLogger());
        } catch( IOException e1 ){
			throw new BIUpgradeException(e1);
		}
    }
    
    @Override
    public final String getComponentShortName() {
        return "Oracle BI Presentation Catalog";
    }

    @Override
    public final void printUpgradeResult() {
        // Statistics are printed with the success flag from the last doUpgrade.
        printUpgradeStatistics(upgradeSuccessful());
    }
    
    final boolean upgradeSuccessful() {
        return _upgraded;
    }

    /**
     * Returns the same text as getComponentShortName, through getDescription.
     */
    public final String getName() {
        return getDescription();
    }
    
    @Override
    public String getDescription() {
        return "Oracle BI Presentation Catalog";
    }
}
