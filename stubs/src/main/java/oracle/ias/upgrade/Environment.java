// Stand-in for the upgrade framework's (the host's) Environment: what the user entered on the
// host's screens. The host example fills it from a properties file through load().
package oracle.ias.upgrade;

import java.util.Properties;

public class Environment
{
    private static Environment _current = new Environment(new Properties());

    private final Properties _settings;

    private Environment(Properties settings)
    {
        _settings = settings;
    }

    /** Makes these settings the current environment; the keys are the getters' names less "get", e.g. rpdFile. */
    public static void load(Properties settings)
    {
        _current = new Environment(settings);
    }

    public static Environment getEnvironment()
    {
        return _current;
    }

    public String getOracleHome() { return _settings.getProperty("oracleHome"); }
    public String getRpdFile() { return _settings.getProperty("rpdFile"); }
    public String getRpdAdminUser() { return _settings.getProperty("rpdAdminUser"); }
    public String getRpdAdminPass() { return _settings.getProperty("rpdAdminPass"); }
    public String getRpdPassword() { return _settings.getProperty("rpdPassword"); }
    public String getWebCatDir() { return _settings.getProperty("webCatDir"); }
    public String getWebCatDeliveryDir() { return _settings.getProperty("webCatDeliveryDir"); }
    public String getWlsHost() { return _settings.getProperty("wlsHost"); }
    public String getWlsPort() { return _settings.getProperty("wlsPort"); }
    public String getWlsUserName() { return _settings.getProperty("wlsUserName"); }
    public String getWlsPassword() { return _settings.getProperty("wlsPassword"); }
}
