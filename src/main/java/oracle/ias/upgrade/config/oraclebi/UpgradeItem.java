package oracle.ias.upgrade.config.oraclebi;

/**
 * One step of the upgrade. It reports progress through ProgressInterface during doUpgrade and
 * counts its own warnings.
 */
interface UpgradeItem
{
	String getDescription();
	
	//run the upgrade item
	void doUpgrade(ProgressInterface progress) throws Throwable;
	
	String getComponentShortName();
	
	//Prints the result of the upgrade
	void printUpgradeResult();
		
	//Gets the number of warnings produced by the upgrade
	int getWarningCount();

	void logStartUpgradeItem();
}
