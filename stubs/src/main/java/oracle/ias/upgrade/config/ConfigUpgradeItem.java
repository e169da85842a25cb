// Stand-in for the host's base class of one upgrade item.
package oracle.ias.upgrade.config;

public class ConfigUpgradeItem
{
    private final String _name;
    private final String _configFile;

    public ConfigUpgradeItem(String name, String configFile)
    {
        _name = name;
        _configFile = configFile;
    }
}
