/*
 * Looks up user-facing messages in the plugins resource bundle. Each message is keyed by the name
 * of an enum constant, and the constant's enum type fixes how many arguments the message takes.
 * Each constructor packs its arguments into an array and calls TranslateVarg, which stores the
 * formatted text in _s once; GetString only reads it back. CheckForTranslatedStrings builds one
 * instance for every constant of the three enums and counts the keys whose lookup did not produce
 * a translation.
 */
package oracle.ias.upgrade.config.oraclebi;

import oracle.ias.upgrade.ResourceBundleManager;

//If you add a Translation, 

//1: add it to the enum
//2: Add a version of the constructor for the number of parameters
//3: Use CheckForTranslatedStrings to check if the plugins properties files and java do not align
class TranslateString
{	
	/**
	 * Keys for messages with no placeholders; the constant name itself is the bundle key, as enum
	 * toString returns the name here.
	 */
	enum NoParam
	{		
		UNEXPECTED_EXCEPTION,
		BIFNDN_WARNING_WLS_LDAP,
		BIFNDN_NOTIFICATION_UPGRADE,
		BIFNDN_NOTIFICATION_WLS_LDAP_IMPORT_COMPLETED,
		BIFNDN_NOTIFICATION_RPD_GROUPS_AND_USERS,
		BIFNDN_NOTIFICATION_STARTED_SCHEDULER_SCHEMA_UPGRADE,
		BIFNDN_NOTIFICATION_COPYING_WEBCAT,
		BIFNDN_NOTIFICATION_COPYING_RPD_TO_TEMP,
		BIFNDN_NOTIFICATION_MIGRATING_RPD_GROUPS_AND_USERS,
		BIFNDN_ERROR_WEBCAT_UPGRADE,
		BIFNDN_NOTIFICATION_POST_UPGRADE_1,
		BIFNDN_NOTIFICATION_POST_UPGRADE_2,
		BIFNDN_NOTIFICATION_POST_UPGRADE_3,
		BIFNDN_NOTIFICATION_POST_UPGRADE_4,
		BIFNDN_NOTIFICATION_POST_UPGRADE_5,
		BIFNDN_NOTIFICATION_POST_UPGRADE_6,
		BIFNDN_NOTIFICATION_POST_UPGRADE_7,
		BIFNDN_NOTIFICATION_POST_UPGRADE_8,
		BIFNDN_NOTIFICATION_POST_UPGRADE_9,
		BIFNDN_NOTIFICATION_POST_UPGRADE_10,
		BIFNDN_NOTIFICATION_POST_UPGRADE_11,
		BIFNDN_NOTIFICATION_POST_UPGRADE_12,
		BIFNDN_NOTIFICATION_POST_UPGRADE_13,
		BIFNDN_NOTIFICATION_POST_UPGRADE_14,
		BIFNDN_NOTIFICATION_POST_UPGRADE_15,
		BIFNDN_NOTIFICATION_POST_UPGRADE_16,
		BIFNDN_NOTIFICATION_POST_UPGRADE_WARNING_2,
		BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_2,
		BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_AND_WARNING_2,
		BIFNDN_NOTIFICATION_LOADING_UPGRADED_RPD,
		BIFNDN_NOTIFICATION_WEBCAT_UPGRADE_SUCCESS,
		BIFNDN_ERROR_CONVERTING_ADMIN_USERNAME,
		BIFNDN_ERROR_CONVERTING_ADMIN_PASSWORD,
		BIFNDN_ERROR_CONVERTING_11G_RPD_PASSWORD
	}
	
	/**
	 * Keys for messages taking exactly one argument, passed through the OneParam constructor.
	 */
	enum OneParam
	{
		BIFNDN_ERROR_DECRYPTING_PASSWORD,
		BIFNDN_ERROR_APP_ROLE_NOT_FOUND ,
		BIFNDN_ERROR_RPD_NOT_FOUND,
		BIFNDN_ERROR_CREATING_DIRECTORY,
		BIFNDN_ERROR_EXPECTED_SINGLE_SUBDIRECTORY,
		BIFNDN_ERROR_CREATE_LOGGER,
		BIFNDN_ERROR_SRC_RPD_IN_TEMP_DIR,
		
		BIFNDN_NOTIFICATION_STARTED_CONFIGURATION_UPGRADE,
		BIFNDN_NOTIFICATION_TARGET_HOME_PATH,
		BIFNDN_NOTIFICATION_FOR_DETAILS_SEE_LOG_FILE,
		BIFNDN_NOTIFICATION_UPGRADE_COMPONENT_SUCCESS,
		BIFNDN_WARNING_UPGRADE_COMPONENT_FAILED,
		BIFNDN_NOTIFICATION_DATABASE_TABLE_COPY,
		BIFNDN_NOTIFICATION_STARTING,
		BIFNDN_NOTIFICATION_STOPPING,
		BIFNDN_NOTIFICATION_UPGRADE_COMPLETE,
		BIFNDN_WARNING_ERROR_CREATING_APP_ROLE,
		BIFNDN_NOTIFICATION_POST_UPGRADE_WARNING_1,
		BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_1,
		BIFNDN_ERROR_READING_DIRECTORY,
		BIFNDN_NOTIFICATION_10G_CATALOG,
		BIFNDN_NOTIFICATION_11G_CATALOG,
		BIFNDN_NOTIFICATION_10G_DELIVERIES,
		BIFNDN_NOTIFICATION_11G_DELIVERIES,
		BIFNDN_NOTIFICATION_10G_RPD,
		BIFNDN_ERROR_WEBCAT_UPGRADE_FAILED,
		BIFNDN_NOTIFICATION_COPIED_WEBCAT_FILE_X,
		BIFNDN_NOTIFICATION_COPIED_DELIVERIES_FILE_X,
		BIFNDN_WARNING_RPD_MIGRATE,
		BIFNDN_ERROR_RPD_MIGRATE,
		BIFNDN_WARNING_OBIPS_NOT_DOWN
	}
	
	/**
	 * Keys for messages taking exactly two arguments, in the order given to the TwoParam
	 * constructor.
	 */
	public enum TwoParam
	{
		BIFNDN_ERROR_APP_ROLE_HIERARCHY,
		BIFNDN_ERROR_APP_ROLE_MAP,
		BIFNDN_ERROR_WRONG_NUMBER_INSTANCES,
		BIFNDN_NOTIFICATION_SOURCE_LOCATION,
		BIFNDN_NOTIFICATION_DESTINATION_LOCATION,
		BIFNDN_NOTIFICATION_UPGRADE_SUCCESS_STARTED_COMPONENT,
		BIFNDN_WARNING_UPGRADE_FAILED_DIDNT_START_COMPONENT,
		BIFNDN_NOTIFICATION_ITEM_UPGRADE_COMPLETE,
		BIFNDN_NOTIFICATION_UPGRADED_WEBCAT_ITEM_X_OF_Y,
		BIFNDN_ERROR_COULDNT_RENAME_DIRECTORY_X_TO_Y,
		BIFNDN_ERROR_COPY_SUBDIRECTORY,
		BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_AND_WARNING_1,
		BIFNDN_WARNING_ERROR_GRANTING_PERMISSION
	}
	
	TranslateString(TwoParam key,String param1,String param2)
	{
		Object[] args = {param1,param2};
		TranslateVarg(key.toString(),args);
	}
		
	TranslateString(OneParam key,String param1)
	{
		Object[] args = {param1};
		TranslateVarg(key.toString(),args);
	}
	
	TranslateString(NoParam key)
	{
		// No argument array is passed for parameterless messages, rather than an empty one.
		Object[] args = null;
		TranslateVarg(key.toString(),args);
	}
	
	String GetString()
	{
		return _s;
	}
	
	/**
	 * Set only by TranslateVarg during construction.
	 */
	private String _s;
	
	/**
	 * Returns the number of keys across all three enums whose lookup failed, logging each at trace
	 * level; for example, two missing keys give 2. The dummy arguments "1" and "2" only fill
	 * placeholders so every key can be formatted.
	 */
	static int CheckForTranslatedStrings(BIUpgradeLogger logger)
	{
		int failures = 0;
		
		for (NoParam p : NoParam.values())
		{
			TranslateString ts = new TranslateString(p);
			// A false result from the check adds one to the count.
			failures += CheckForFailedTranslation(logger,ts,p.toString()) ? 0 : 1;
		}
		
		for (OneParam p : OneParam.values())
		{
			TranslateString ts = new TranslateString(p,"1");
			failures += CheckForFailedTranslation(logger,ts,p.toString()) ? 0 : 1;
		}
		
		for (TwoParam p : TwoParam.values())
		{
			TranslateString ts = new TranslateString(p,"1","2");
			failures += CheckForFailedTranslation(logger,ts,p.toString()) ? 0 : 1;
		}
		
		return failures;
	}
	
	private static boolean CheckForFailedTranslation(BIUpgradeLogger logger,TranslateString ts,String s)
	{
		// A result that still contains the key name is taken to mean no translation was found, so
		// the key text leaked through.
		if (ts.GetString().contains(s))
		{
			logger.trace("Translation check : Couldn't find translated string for " + s);
			return false;
		}
		return true;
	}

	/**
	 * All three constructors end here, so every lookup goes through one call with the key name and
	 * arguments.
	 */
	private void TranslateVarg(String key,Object[] args)
	{
		_s = ResourceBundleManager.getPluginsString(key, args);					
	}
}
