package oracle.ias.upgrade.config.oraclebi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;

import oracle.bi.management.adminservices.mbeans.BIComponentMBean;
import oracle.bi.management.adminservices.mbeans.BIDomainMBean;
import oracle.bi.management.adminservices.mbeans.PresentationServerConfigurationMBean;
import oracle.bi.management.bidomain.mbeans.ManagedServerProxyMXBean;

public final class UpgradeWebcat
{
	/**
	 * Serves both as the OBIPS state poll interval and as the log re-read interval.
	 */
	private static long PROCESS_POLL_TIME = 2000;//ms Make smaller to test more quickly

	/**
	 * The OBIPS log file written during the webcat upgrade. It is parsed for progress and for the
	 * success marker.
	 */
	private static String LogFilename = "webcatupgrade0.log";
	private ManagedServerProxyMXBean _managedServerProxy;
	private PresentationServerConfigurationMBean _obipsAdminMBean;
	private BIDomainMBean _domainMBean;
	private MBeanServerConnection _connection;
	private BIUpgradeLogger _logger;
	private ProgressInterface _progress;
	private OBIPSLogParser _parser;
	
	UpgradeWebcat(MBeanServerConnection connection,BIUpgradeLogger logger,ProgressInterface progress) throws IllegalStateException, IOException, MalformedObjectNameException, NullPointerException, BIUpgradeException
	{
		_logger = logger;
		_connection = connection;
		_progress = progress;
		_managedServerProxy = MBeanHelpers.getManagedServerProxy(connection);
		_obipsAdminMBean = MBeanHelpers.getOBIPSAdminMBean(connection);
		_domainMBean = MBeanHelpers.getBIDomainMBean(connection);
		_domainMBean.refresh();
		_parser = new OBIPSLogParser();
	}
	
	int getErrorCount()
	{
		return _parser.getErrorCount();
	}
	
	int getWarningCount()
	{
		return _parser.getWarningCount();
	}
	

	//Upgrade the web catalog at path from the 10g install to 11g
	//returns true if the upgrade reported success in the OBIPS log
	boolean upgrade(String catalog) throws Throwable
	{
		boolean result = false;
		BufferedReader reader = null;

		// The previous run's log is removed, so the parser sees only this run's entries and
		// success marker.
		DeleteWebCatUpgradeLogFile();
		
		try
		{
			//Webcat upgrade needs the CC and OBIS1 running
			OracleBIConfigUpgrade.startClusterController(_progress,_logger, _connection);
			OracleBIConfigUpgrade.startProcess(_progress,_logger, _connection,MBeanHelpers.ComponentName.obis1);

			//Start OBIPS in webcat upgrade mode
			_logger.trace("Setting upgrade and exit flag");

			// OBIPS upgrades the catalog when it starts and then exits. The flag is cleared again
			// once OBIPS is down, or when a step fails.
			_managedServerProxy.setOBIPSUpgradeAndExit(true);

			_logger.trace("Selecting the catalog " + catalog);

			//Set the web catalog
			_domainMBean.lock();
			// The catalog location must be set between lock and simpleCommit. On failure the lock
			// is rolled back before the exception is rethrown.
			try
			{
				_obipsAdminMBean.setWebCatalogSharedLocation(catalog);
			}
			catch (Throwable t)
			{
				//Failed to set the web catalog, try to rollback the lock operation
				MBeanHelpers.noThrowRollback(_domainMBean,_logger);
				//rethrow the exception
				throw t;
			}
			_domainMBean.simpleCommit();

			//Now actually start OBIPS, will upgrade the catalog on startup, last component started as will exit after upgrade
			OracleBIConfigUpgrade.startProcess(_progress,_logger, _connection, MBeanHelpers.ComponentName.obips1);

			//Start processing messages from the log file
			_parser.reset();

			//... and wait until OBIPS goes down after it/we finish upgrading the catalog
			BIComponentMBean obipsComponentMBean  = MBeanHelpers.getBIComponentMBean(_connection,MBeanHelpers.ComponentName.obips1);
			// The same reader is kept across polls, so each call reads only the lines appended
			// since the previous one.
			while (obipsComponentMBean.isStarted())
			{
				Thread.sleep(PROCESS_POLL_TIME);
				reader = updateProgressMessage(reader);
			}

			//We can now quickly scan the log file one last time as OBIPS has stopped writing to it
			Thread.sleep(PROCESS_POLL_TIME);
			reader = updateProgressMessage(reader);

			// Success depends only on what the parser saw in the log, not on the process exit.
			result = _parser.haveSeenSuccess();

			//Confirm that OBIPS is shutdown
			waitUntilDown(obipsComponentMBean);

			_logger.trace("Clearing upgrade and exit flag");

			//Clear OBIPS upgrade mode
			_managedServerProxy.setOBIPSUpgradeAndExit(false);

		}
		catch (Throwable t)
		{
			//Clear OBIPS upgrade mode, else OBIPS would upgrade and exit on each later start
			try
			{
				_managedServerProxy.setOBIPSUpgradeAndExit(false);
			}
			catch (Throwable clearError)
			{
				_logger.warning(clearError);
			}
			throw t;
		}
		finally
		{
			if (null != reader)
			{
				try 
				{
					reader.close();
				} catch (IOException e) {}
			}
		}

		return result;
	}
	
	/**
	 * Reads the status at most 10 times, with 9 sleeps (about 18 s at 2000 ms). Any exception adds
	 * a single 4 s wait and ends the polling. This method never throws; it only warns if the
	 * status is not DOWN.
	 */
	private void waitUntilDown(BIComponentMBean obipsComponentMBean)
	{
		_logger.trace("Waiting for OBIPS State to become DOWN");
		
		//Polls the status a limited number of times; any error talking to the mbean just waits a bit longer
		String status = "UNDEFINED";
		int loops = 10;
		try
		{
			status = obipsComponentMBean.getStatus();
			_logger.trace("OBIPS Status is currently: " + status);
			
			while (!status.equals("DOWN") && --loops > 0)
			{
				status = obipsComponentMBean.getStatus();
				_logger.trace("OBIPS Status is currently: " + status);
				Thread.sleep(PROCESS_POLL_TIME);				
			}
		} catch (Throwable e)
		{		
			_logger.warning(e); //Make sure we have a stack trace in the log file
			
			//Wait some more
			try
			{
				Thread.sleep(2*PROCESS_POLL_TIME);
			} catch (Exception in)
			{
				_logger.warning(e);
			}
		}
		
		// The status stays "UNDEFINED" if the very first getStatus call threw.
		if (!"DOWN".equals(status))
		{
			_logger.warning(new TranslateString(TranslateString.OneParam.BIFNDN_WARNING_OBIPS_NOT_DOWN,status));
		}
	}

	private void DeleteWebCatUpgradeLogFile() throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException
	{
		File logfile = getOBIPSLogFile();
		if (logfile.exists())
		{
			_logger.trace("Deleting webcat log file " + logfile.getCanonicalPath());
			// A failed delete is only traced and the upgrade goes on.
			if (!logfile.delete())
			{
				//cant delete the file just stop here
				_logger.trace("Failed to delete webcat log file " + logfile.getCanonicalPath());
			}
		}
	}
	
	private File getOBIPSLogFile() throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException
	{
		String dir = getOBIPSLogDir();
		return new File(dir,LogFilename);
	}
	
	//Note no trailing slash
	public String getOBIPSLogDir() throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException
	{
		//instance home + 'diagnostics' + 'logs' + 'OracleBIPresentationServicesComponent' + single subdirectory
		String targetInstancePath = MBeanHelpers.getOracleInstanceMBean(_connection).getInstanceHome();
		String OBIPSComponentDir = targetInstancePath + File.separator + "diagnostics" + File.separator + "logs" + File.separator + "OracleBIPresentationServicesComponent" + File.separator; 
		// The component log directory is expected to contain one subdirectory, whose name is
		// appended. Example: <instance
		// home>/diagnostics/logs/OracleBIPresentationServicesComponent/<sub>.
		String dir = OBIPSComponentDir + BIFileUtils.getSingleSubdirectory(OBIPSComponentDir);
		_logger.trace("getOBIPSLogDir returns: " + dir);
		return dir;
	}
	
	private BufferedReader openOBIPSWebcatUpgradeLogFile() throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException
	{
		try 
		{
			return new BufferedReader(new FileReader(getOBIPSLogFile()));
		} catch (FileNotFoundException e) 
		{
			// OBIPS may not have created the file yet. Null makes the next poll try to open it
			// again.
			return null;
		}
	}
	
	private BufferedReader updateProgressMessage(BufferedReader reader) throws MalformedObjectNameException, NullPointerException, BIUpgradeException, IOException
	{
		//Check if the file exists
		if (null == reader)
		{
			reader = openOBIPSWebcatUpgradeLogFile();
		}
	
		if (null != reader)
		{
			String line = null;
			String lastTraceMessage = null;
			try 
			{
				while ((line = reader.readLine()) != null) 
				{
					OBIPSLogEntry entry = _parser.parseLine(line);
					if (entry != null)
					{
						_logger.log(entry);
						// Only TRACE entries replace the status label, because they carry the item
						// counts.
						if (entry.getEventType().equals(OBIPSLogEntry.EventType.TRACE))
						{
							lastTraceMessage = entry.getMessage();
						}
					}	
				}
			} catch (IOException e) 
			{
				//Non fatal problem -> No stop, just log a warning
				_logger.warning(e);
			}
			
			//Update the progress only from trace messages as these are the messages that say how many items have been processed
			if (null != lastTraceMessage)
			{
				_progress.setCurrentStatusLabelAlreadyTranslated(lastTraceMessage);
				
				//Update the progress control
				int percentStart = _progress.getTotalCount() - 101;
				int nNewTotal = percentStart + _parser.getPercentComplete();
				// The count never moves backwards.
				if (nNewTotal > _progress.getCurrentCount())
				{
						_progress.setCurrentCount(nNewTotal);
				}
			}
		}
		return reader;
	}
}
