// Stand-in for the host's base class of one upgrade item.
package oracle.ias.upgrade.config;

public class ConfigUpgradeItem
{
    public ConfigUpgradeItem(String name, String configFile)
    {
    }
}
