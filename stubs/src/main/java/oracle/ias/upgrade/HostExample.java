// The host example: a stand-in that does the host's (the upgrade framework's) part and no more. It
// loads the Environment from one properties file, checks the older repository's admin credential as
// the host's credential screen would, then loads the plug-in, plans and runs the upgrade and prints
// the post-upgrade text. The plug-in's log, INFO and up, goes to the console.
//
//   java -cp target/classes oracle.ias.upgrade.HostExample upgrade.properties
package oracle.ias.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.config.oraclebi.OracleBIConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

public class HostExample
{
    public static void main(String[] args) throws IOException
    {
        if (args.length != 1) {
            System.err.println("usage: HostExample SETTINGS.properties");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        Environment.load(settings);
        Environment environment = Environment.getEnvironment();
        try {
            if (environment.getRpdFile() != null && !environment.getRpdFile().isEmpty()
                && !OracleBIConfigUpgrade.isRPDAdminCredentialValid(Logger.getLogger("oracle.ias.upgrade"),
                                                                   environment.getOracleHome(),
                                                                   new File(environment.getRpdFile()).getAbsolutePath(),
                                                                   environment.getRpdAdminUser(),
                                                                   environment.getRpdAdminPass().toCharArray())) {
                System.err.println("The repository's admin user name or password is wrong.");
                System.exit(1);
            }
            ConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI configuration");
            plugin.createUpgradeItems();
            plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits()));
            for (String line : plugin.getPostUpgradeText())
                System.out.println(line);
        } catch (UpgradeException e) {
            System.err.println("Upgrade failed: " + e.getMessage());
            System.exit(1);
        } catch (Exception e) {
            System.err.println("The plug-in could not be loaded: " + e);
            System.exit(1);
        }
    }
}
