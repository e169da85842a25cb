/*
 * Upgrades BI configuration by copying a 10g RPD and/or webcat through upgrade items built from
 * the BIEnvironment. createUpgradeItems fills the two item fields and m_upgradeItems and sets the
 * progress units. doUpgrade then reads those fields, so it must follow createUpgradeItems, or it
 * will only stop and restart components. doUpgrade works on components through an
 * MBeanServerConnection: it stops them before the copy items run and starts them again afterwards.
 * The warning and error totals that getPostUpgradeText reports are summed from the same two
 * fields, and every public entry point turns failures into UpgradeException.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.OperationsException;

import oracle.bi.management.adminservices.mbeans.BIComponentMBean;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Upgrade class for Oracle Business Intelligence.
 */

public class OracleBIConfigUpgrade extends ConfigUpgrade {

    // Upgrade items
    private WebCatCopyUpgradeItem _webCatCopyUpgradeItem = null;
    /**
     * Both item fields stay null when the environment names no matching 10g file, so every reader
     * checks for null before use.
     */
    private RpdCopyUpgradeItem _rpdCopyUpgradeItem = null;

    /***************************************************************************
     *                               Methods
     **************************************************************************/

    /**************************************************************************
     * Constructor
     *************************************************************************/
    public OracleBIConfigUpgrade(String pluginName, String displayName) throws MalformedObjectNameException,
                                                                               NullPointerException, BIUpgradeException, IOException
    {
        super(pluginName, displayName);
        getBIUpgradeLogger().trace("Plug in Name : " + pluginName);
        getBIUpgradeLogger().trace("Display Name : " + displayName);
        getBIUpgradeLogger().trace("Checking string translations");
        // Translated strings are checked during construction, before any upgrade item exists, so a
        // failure here stops the plug-in from being created at all.
        TranslateString.CheckForTranslatedStrings(getBIUpgradeLogger());
        getBIUpgradeLogger().trace("String translation check finished");
    }

    /***************************************************************************
     *                       Overrides from the base class
     **************************************************************************/

    /* 
     * Builds the list of upgrade items.
     * @see oracle.ias.upgrade.config.ConfigUpgrade#createUpgradeItems
     */
    @Override public void createUpgradeItems() throws UpgradeException
    {
        // BIUpgradeException is wrapped without logging. Runtime exceptions and any other
        // Throwable, Errors included, are first logged at severe level with their full trace.
        // Either way, callers only ever see UpgradeException.
        try {
            throwingCreateUpgradeItems();
        } catch (BIUpgradeException e) {
            throw new UpgradeException(e.getMessage(), e);
        } catch (RuntimeException re) {
            getLogger().severe(StackTraceToString(re));
            throw new UpgradeException(re.getMessage(), re);
        } catch (Throwable ex) {
            getLogger().severe(StackTraceToString(ex));
            throw new UpgradeException(ex.getMessage(), ex);
        }
    }

    @Override public void doUpgrade(UpgradeProgress progress) throws UpgradeException
    {
        try {
            // Wrapping the framework progress in UAUpgradeProgress lets it be passed to
            // stopProcess and startProcess, which take a ProgressInterface.
            UAUpgradeProgress wrappedProgress = new UAUpgradeProgress(progress);
            // A fresh connection is opened from the Upgrade Assistant WebLogic settings for the
            // component stop and start calls; the items keep the connection they were given in
            // throwingCreateUpgradeItems.
            MBeanServerConnection connection = MBeanConnectionFactory.getConnection(getBIUpgradeLogger()
                                ,WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings());
            BIUpgradeLogger logger = new BIUpgradeLogger(getLogger());
            getLogger().fine("Starting OPMN");
            wrappedProgress.setCurrentStatusLabel(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_STARTING, "OPMN"));

            // OPMN is started before any component is touched, so a failure here ends the upgrade
            // before anything has been stopped.
            new OPMNUtil(connection).startOpmn();

            // Components are stopped in the order presentation server, scheduler, Javahost, BI
            // server, and are restarted below in exactly the reverse order. Each call returns at
            // once if its component is already stopped.
            stopProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obips1);
            stopProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obisch1);
            stopProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obijh1);
            stopProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obis1);

            // The RPD item runs before the webcat item. Each has its warning count reset and its
            // start logged first, so the counts read later reflect only this run.
            if (null != _rpdCopyUpgradeItem) {
                _rpdCopyUpgradeItem.resetWarningCount();
                _rpdCopyUpgradeItem.logStartUpgradeItem();
                _rpdCopyUpgradeItem.doUpgrade(wrappedProgress);
            }

            if (null != _webCatCopyUpgradeItem) {
                _webCatCopyUpgradeItem.resetWarningCount();
                _webCatCopyUpgradeItem.logStartUpgradeItem();
                _webCatCopyUpgradeItem.doUpgrade(wrappedProgress);
            }

            // Results are printed only after both items have run, so an exception from either
            // item's doUpgrade skips all result printing and every restart below.
            if (null != _rpdCopyUpgradeItem) {
                _rpdCopyUpgradeItem.printUpgradeResult();
            }

            if (null != _webCatCopyUpgradeItem) {
                _webCatCopyUpgradeItem.printUpgradeResult();
            }

            // The cluster controller is started before the other components; a failure there is
            // only traced, so the restarts still go ahead.
            startClusterController(wrappedProgress, logger, connection);

            startProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obis1);
            startProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obijh1);
            startProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obisch1);
            startProcess(wrappedProgress, logger, connection, MBeanHelpers.ComponentName.obips1);

        } catch (BIUpgradeException e) {
            throw new UpgradeException(e.getMessage(), e);
        } catch (RuntimeException re) {
            getLogger().severe(StackTraceToString(re));
            throw new UpgradeException(re.getMessage(), re);
        } catch (Throwable ex) {
            getLogger().severe(StackTraceToString(ex));
            throw new UpgradeException(ex.getMessage(), ex);
        }
    }

    /***************************************************************************
     *                           Optional overrides
     **************************************************************************/

    @Override public String[] getPostUpgradeText() throws UpgradeException
    {
        // A summary of errors and/or warnings, if any, followed by the general post-upgrade text.
        List<String> result = new ArrayList<String>();

        // At most one summary pair is chosen: when both counts are positive the combined message
        // is used, otherwise errors take precedence over warnings. For example, 2 errors and 0
        // warnings add the two error lines, giving 18 entries with the general lines. With no
        // errors or warnings, only the 16 general lines are returned.
        if(0<getWarningCount() && 0<getErrorCount())
        {
            result.add(new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_AND_WARNING_1,Integer.toString(getErrorCount()),Integer.toString(getWarningCount())).GetString());
            result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_AND_WARNING_2).GetString());
        }
        else if(0<getErrorCount())
        {
            result.add(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_1,Integer.toString(getErrorCount())).GetString());
            result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_2).GetString());
        }
        else if(0<getWarningCount())
        {
            result.add(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_POST_UPGRADE_WARNING_1,Integer.toString(getWarningCount())).GetString());
            result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_WARNING_2).GetString());
        }

        // The sixteen general post-upgrade lines are always appended, in numbered order, after any
        // summary.
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_1).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_2).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_3).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_4).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_5).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_6).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_7).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_8).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_9).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_10).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_11).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_12).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_13).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_14).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_15).GetString());
        result.add(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_16).GetString());

        return  result.toArray(new String[result.size()]);
    }

    /**
     * Checks whether the given 10g admin credential is valid for the 10g RPD.
     * @throws UpgradeException
     */
    public static boolean isRPDAdminCredentialValid(Logger logger, String oracleHomeDir, String rpd10g, String adminUserName10g,
                                                    char[] adminPassword10g) throws UpgradeException
    {
        // Returns false only when checkAdminCredential reports so; any failure is thrown as
        // UpgradeException rather than returned as false.
        boolean valid = false;
        BIUpgradeLogger upgradeLogger = new BIUpgradeLogger(logger);
        try {
            RPDMigrateUtil util = new RPDMigrateUtil(oracleHomeDir, null);

            // Name and password go through their 10g-specific encoders before the check, and the
            // char array password is turned into a String for encoding.
            URIEncodedStringForRPD encodedUsername = URIEncodedStringForRPD.encode10gAdminUserName(adminUserName10g);
            URIEncodedStringForRPD encodedPassword = URIEncodedStringForRPD.encode10gAdminPassword(new String(adminPassword10g));
            valid = util.checkAdminCredential(upgradeLogger, rpd10g, encodedUsername, encodedPassword);
        } catch (BIUpgradeException e) {
            throw new UpgradeException(e.getMessage(), e);
        } catch (RuntimeException re) {
            // Being static, this method logs through the Logger argument rather than the plug-in's
            // own logger.
            logger.severe(StackTraceToString(re));
            throw new UpgradeException(re.getMessage(), re);
        } catch (Throwable ex) {
            logger.severe(StackTraceToString(ex));
            throw new UpgradeException(ex.getMessage(), ex);
        }

        return valid;
    }

    /***************************************************************************
     *                            Private methods
     **************************************************************************/
    private final BIUpgradeLogger getBIUpgradeLogger()
    {
        // A new wrapper is created on every call; no logger is cached in a field.
        return new BIUpgradeLogger(super.getLogger());
    }

    private void throwingCreateUpgradeItems() throws IOException, MalformedObjectNameException, NullPointerException,
                                                     BIUpgradeException
    {
        MBeanServerConnection connection = MBeanConnectionFactory.getConnection(getBIUpgradeLogger()
                            ,WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings());
        BIEnvironment environment = new BIEnvironment(Environment.getEnvironment());
        int progressUnits = 0;

        // The list and both item fields are reset on each call, so an item from an earlier call is
        // neither run nor counted when the environment no longer names its file.
        m_upgradeItems = new ArrayList<>();
        _webCatCopyUpgradeItem = null;
        _rpdCopyUpgradeItem = null;
        /**
         *  check to see if RPD is needed to be upgraded or not
         *  if it is to be upgraded 
         *  then progressUnits must be incremented
         **/
        if (null == environment.get10gRPD()) {
            getBIUpgradeLogger().trace("Not upgrading an RPD");
        } else {
            getBIUpgradeLogger().trace("RPD = " + environment.get10gRPD().getAbsolutePath());
            // The item receives the shared environment and connection; it is both kept in the
            // field for doUpgrade and added to m_upgradeItems.
            _rpdCopyUpgradeItem = new RpdCopyUpgradeItem(getBIUpgradeLogger(), environment, connection);
            m_upgradeItems.add(_rpdCopyUpgradeItem);
            progressUnits += 5;
        }

        /**
         *  check to see if webcat is needed to be upgraded or not
         *  if it is to be upgraded 
         *  then progressUnits must be incremented
         **/
        if (null == environment.get10gWebcat()) {
            getBIUpgradeLogger().trace("Not upgrading a webcat");
        } else {
            getBIUpgradeLogger().trace("Webcat = " + environment.get10gWebcat().getAbsolutePath());
            _webCatCopyUpgradeItem = new WebCatCopyUpgradeItem(getBIUpgradeLogger(), environment, connection);
            m_upgradeItems.add(_webCatCopyUpgradeItem);
            progressUnits += 100;
        }

        // The RPD copy weighs 5 units and the webcat copy 100, so both together give 105, a webcat
        // alone gives 100 and neither gives 0.
        setProgressUnits(progressUnits);
    }

    /**
     * Sums warnings from whichever items exist; the result is 0 when neither was created.
     */
    private int getWarningCount()
    {
        int count = 0;
        if (null != _rpdCopyUpgradeItem) {
            count += _rpdCopyUpgradeItem.getWarningCount();
        }
        if (null != _webCatCopyUpgradeItem) {
            count += _webCatCopyUpgradeItem.getWarningCount();
        }
        return count;
    }

    /**
     * Only the webcat item's errors are summed; the result is 0 when that item was not created.
     */
    private int getErrorCount()
    {
        int count = 0;
        if (null != _webCatCopyUpgradeItem) {
            count += _webCatCopyUpgradeItem.getErrorCount();
        }
        return count;
    }

    /**
     * Renders the full stack trace, causes included, into one string so it can be written in a
     * single severe log call.
     */
    private static String StackTraceToString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();

        return sw.toString();
    }

    /**
     * Maps the known components to display names for status labels; any other constant falls back
     * to its enum name.
     */
    private static String getComponentName(MBeanHelpers.ComponentName component)
    {
        String sComponent;
        switch (component) {
        case obis1:
            sComponent = "Oracle BI Server";
            break;
        case obips1:
            sComponent = "Oracle BI Presentation Server";
            break;
        case obisch1:
            sComponent = "Oracle BI Scheduler";
            break;
        case obijh1:
            sComponent = "Oracle BI Javahost";
            break;
        case obiccs1:
            sComponent = "Oracle BI Cluster Controller";
            break;
        default:
            sComponent = component.toString();
        }
        return sComponent;
    }

    public static void stopProcess(ProgressInterface progress, BIUpgradeLogger logger, MBeanServerConnection connection,
                                   MBeanHelpers.ComponentName component) throws NullPointerException, 
                                   BIUpgradeException,IOException, OperationsException,
                                   InterruptedException
    {
        logger.trace("Stopping " + component.toString());

        BIComponentMBean componentMBean = MBeanHelpers.getBIComponentMBean(connection, component);

        // The status label is set before the started check, so it appears even when the component
        // is already stopped.
        progress.setCurrentStatusLabel(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_STOPPING,
                                                           getComponentName(component)));

        if (!componentMBean.isStarted()) {
            return;
        }

        componentMBean.stop();

        // After stop(), the loop polls every 100 ms until the MBean reports the component as not
        // started; interrupting the thread ends the wait with InterruptedException.
        while (componentMBean.isStarted()) {
            Thread.sleep(100);
        }
    }

    public static void startClusterController(ProgressInterface progress, BIUpgradeLogger logger,
                                              MBeanServerConnection connection)
    {
        try {
            // Any Exception from startProcess is traced and dropped here, so callers never see a
            // cluster controller start failure.
            startProcess(progress, logger, connection, MBeanHelpers.ComponentName.obiccs1);
        } catch (Exception e) // An error probably means this system is configured not to use a cluster controller, in which case just trace the failure.
        {
            logger.trace("Cluster controller failed to start - system may be configured not to use a cluster controller.");
        }
    }

    public static void startProcess(ProgressInterface progress, BIUpgradeLogger logger,
                                    MBeanServerConnection connection,
                                    MBeanHelpers.ComponentName component) throws NullPointerException,
                                                                                 BIUpgradeException, IOException, OperationsException,
                                                                                 InterruptedException
    {
        logger.trace("Starting " + component.toString());

        BIComponentMBean componentMBean = MBeanHelpers.getBIComponentMBean(connection, component);

        // As in stopProcess, the label is shown even when the component is already running.
        progress.setCurrentStatusLabel(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_STARTING,
                                                           getComponentName(component)));

        if (componentMBean.isStarted()) {
            return;
        }

        componentMBean.start();

        // After start(), the loop polls every 100 ms until the MBean reports the component as
        // started.
        while (!componentMBean.isStarted()) {
            Thread.sleep(100);
        }
    }
}
