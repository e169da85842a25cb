// Stand-in for the host's base class of a configuration-upgrade plug-in.
package oracle.ias.upgrade.config;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

public abstract class ConfigUpgrade
{
    protected List<ConfigUpgradeItem> m_upgradeItems = new ArrayList<>();

    private final Logger _logger;
    private int _progressUnits = 0;

    public ConfigUpgrade(String pluginName, String displayName)
    {
        _logger = Logger.getLogger("oracle.ias.upgrade." + pluginName);
    }

    public Logger getLogger()
    {
        return _logger;
    }

    public void setProgressUnits(int units)
    {
        _progressUnits = units;
    }

    /** The host sizes its progress display from this. */
    public int getProgressUnits()
    {
        return _progressUnits;
    }

    /** The items createUpgradeItems() planned, in order. */
    public List<ConfigUpgradeItem> getUpgradeItems()
    {
        return m_upgradeItems;
    }

    public abstract void createUpgradeItems() throws UpgradeException;

    public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

    public String[] getPostUpgradeText() throws UpgradeException
    {
        return new String[0];
    }
}
