// Stand-in for the host's ResourceBundleManager: reads the plug-in's string bundle and formats a
// message with java.text.MessageFormat. A key the bundle lacks gives back text holding the key.
package oracle.ias.upgrade;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleManager
{
    /** The bundle that the host registers for the plug-in. */
    static final String PLUGIN_BUNDLE = "oracle.ias.upgrade.config.oraclebi.OracleBIStrings";

    public static String getPluginsString(String key, Object[] args)
    {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(PLUGIN_BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            return "Missing message: " + key;
        }
        return MessageFormat.format(pattern, args);
    }
}
