/*
 * Runs the web catalog upgrade against the domain's presentation server. The first test copies a
 * catalog and a delivery folder into the instance. It checks that an existing copy of the same
 * catalog is moved aside to a numbered ".upgrade.N" folder, and that the numbers rise on each run.
 * The second test checks the failure message and the post-upgrade error text for a catalog with no
 * items. It also checks that a later failure clears the upgrade-and-exit flag again. write() and
 * message() are also used by WebcatRulesTest and RpdJobsTest.
 */
package oracle.ias.upgrade.config.oraclebi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

/** Job J4: upgrade the web catalog, against the domain stand-in's presentation server. */
class WebcatJobsTest
{
    static File write(File file, String text) throws Exception
    {
        // Creates any missing parent folders first, so deep paths can be written in one call.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Resolves a one-parameter message the way the plug-in does, so tests can compare whole
     * message texts.
     */
    static String message(TranslateString.OneParam key, String param)
    {
        return new TranslateString(key, param).GetString();
    }

    @Test
    void copiesAndUpgradesTheCatalogKeepingEarlierCopies() throws Exception
    {
        // The catalog and the delivery folder are siblings under one temporary folder.
        File old = Files.createTempDirectory("old").toFile();
        File catalog = new File(old, "salescat");
        write(new File(catalog, "root/shared/report"), "report");
        write(new File(catalog, "root/shared/report.atr"), "owner=alice");
        write(new File(catalog, "root/users/alice/draft"), "");
        write(new File(old, "deliveries/alice/daily"), "daily");
        try (TestDomain domain = new TestDomain()) {
            File catalogs = new File(domain.home, "bifoundation/OracleBIPresentationServicesComponent/coreapplication_obips1/catalog");
            // A catalog folder with the same name already exists in the instance before the
            // upgrade.
            write(new File(catalogs, "salescat/earlier"), "earlier copy");
            domain.set("webCatDir", catalog.getPath()).set("webCatDeliveryDir", new File(old, "deliveries").getPath());
            OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
            List<String> log = RpdJobsTest.messagesOf(plugin.getLogger());
            plugin.createUpgradeItems();
            plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits()));

            // The earlier copy is moved to salescat.upgrade.1 rather than overwritten.
            assertEquals("earlier copy", Files.readString(new File(catalogs, "salescat.upgrade.1/earlier").toPath()));
            assertEquals("report", Files.readString(new File(catalogs, "salescat/root/shared/report").toPath()));
            // Delivery files land in a deliveries folder beside the catalogs.
            assertEquals("daily", Files.readString(new File(catalogs, "deliveries/alice/daily").toPath()));
            assertTrue(domain.printed().contains("Upgraded web catalog item"), domain.printed());
            assertTrue(log.contains(new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_ITEM_UPGRADE_COMPLETE,
                                                        "Oracle BI Presentation Catalog", "1").GetString()), log.toString());
            // The upgrade finished with warnings, so the post-upgrade text opens with the warning
            // line, parameter "1".
            assertEquals(message(TranslateString.OneParam.BIFNDN_NOTIFICATION_POST_UPGRADE_WARNING_1, "1"),
                         plugin.getPostUpgradeText()[0]);

            // An empty delivery setting skips the delivery copy, and the catalog upgrade still
            // runs.
            domain.set("webCatDeliveryDir", "");
            plugin.createUpgradeItems();
            plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits()));
            // The previous run's result now takes the next free number, .upgrade.2, and a fresh
            // copy replaces salescat.
            assertTrue(new File(catalogs, "salescat.upgrade.2/root/shared/report").isFile());
            assertTrue(new File(catalogs, "salescat/root/shared/report").isFile());
        }
    }

    @Test
    void catalogWithoutItemsFailsNamingTheLogFolder() throws Exception
    {
        // An empty folder has no catalog items, so the presentation server's upgrade fails.
        File catalog = Files.createTempDirectory("emptycat").toFile();
        try (TestDomain domain = new TestDomain()) {
            domain.set("webCatDir", catalog.getPath());
            OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
            plugin.createUpgradeItems();
            UpgradeException failure = assertThrows(UpgradeException.class,
                                                    () -> plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits())));
            // The failure message points to the presentation server's log folder inside the
            // instance.
            File logDir = new File(domain.home, "diagnostics/logs/OracleBIPresentationServicesComponent/coreapplication_obips1");
            assertEquals(message(TranslateString.OneParam.BIFNDN_ERROR_WEBCAT_UPGRADE_FAILED, logDir.getPath()), failure.getMessage());
            // After the failure, the post-upgrade text opens with the error line instead of the
            // warning line.
            assertEquals(message(TranslateString.OneParam.BIFNDN_NOTIFICATION_POST_UPGRADE_ERROR_1, "1"),
                         plugin.getPostUpgradeText()[0]);

            // A step that fails after the upgrade-and-exit flag is set clears the flag again.
            MBeanHelpers.getBIDomainMBean(MBeanConnectionFactory.getConnection(new BIUpgradeLogger(plugin.getLogger()),
                WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings())).lock();
            // Fresh items are planned after the domain MBean is locked, so this run fails partway
            // through.
            plugin.createUpgradeItems();
            assertThrows(UpgradeException.class, () -> plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits())));
            String printed = domain.printed();
            // The last "flag cleared" must come after the last "flag set"; if the flag were left
            // set, the comparison would fail.
            assertTrue(printed.lastIndexOf("flag cleared") > printed.lastIndexOf("flag set"), printed);
        }
    }
}
