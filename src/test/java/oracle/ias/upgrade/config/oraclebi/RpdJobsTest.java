/*
 * Checks the repository (RPD) upgrade and the admin credential check. Tests build a small text RPD
 * with repository(), point the domain's settings at it and run the plug-in. They then inspect the
 * domain's realm, its policy store, the uploaded copy and the messages captured by messagesOf().
 * Each RPD gets its own temporary folder, which the temp-folder test relies on when it makes that
 * folder java.io.tmpdir.
 */
package oracle.ias.upgrade.config.oraclebi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;
import standin.domain.PolicyStore;

/** Jobs J3 (upgrade the RPD) and J7 (check the older RPD's admin credential). */
class RpdJobsTest
{
    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    static final String ORACLE_HOME = new File("stubs/oraclehome").getAbsolutePath();

    static File repository(String... lines) throws Exception
    {
        // A fresh directory for each file makes the RPD's parent folder unique to this call.
        File rpd = File.createTempFile("old", ".rpd", Files.createTempDirectory("rpd").toFile());
        Files.write(rpd.toPath(), List.of(lines));
        return rpd;
    }

    /** Collects the messages logged to this logger from now on. */
    static List<String> messagesOf(Logger logger)
    {
        // The list is filled from the handler as records arrive, so callers read it after the
        // upgrade to see what was logged. It holds each record's raw message and has no level
        // filter of its own.
        List<String> messages = new ArrayList<>();
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { messages.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return messages;
    }

    @Test
    void upgradesTheRepositoryIntoTheDomain() throws Exception
    {
        // Lines read "admin: user|password" and "group: name|description|parent". Temps names a
        // parent group, Ghosts, that the file never defines.
        File rpd = repository("admin: Administrator|Admin 1&2",
                              "group: BIAdministrators|Admins|",
                              "group: BIAuthors|Authors|BIConsumers",
                              "group: BIConsumers|Consumers|",
                              "group: Sales|Sales people|BIConsumers",
                              "group: XMLP_ADMIN|Publishers|",
                              "group: Temps|Temporary staff|Ghosts");
        byte[] original = Files.readAllBytes(rpd.toPath());
        try (TestDomain domain = new TestDomain()) {
            domain.set("rpdFile", rpd.getPath()).set("rpdAdminUser", "Administrator")
                  .set("rpdAdminPass", "Admin 1&2").set("rpdPassword", "new secret");
            OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
            List<String> log = messagesOf(plugin.getLogger());
            plugin.createUpgradeItems();
            plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits()));

            // The upgrade works on a copy, so the source RPD's bytes stay unchanged.
            assertArrayEquals(original, Files.readAllBytes(rpd.toPath()));
            for (String group : List.of("BIAdministrators", "BIAuthors", "BIConsumers", "Sales", "XMLP_ADMIN"))
                assertTrue(domain.server.getRealm().hasGroup(group), group);
            PolicyStore store = domain.server.getPolicyStore();
            // Sales and BIAuthors list BIConsumers as their parent, so their roles, Sales and
            // BIAuthor, become members of BIConsumer.
            assertEquals(Set.of("BIAuthor", "Sales"), store.getRole("BIConsumer").members);
            // The BIAdministrator role is created but mapped to no enterprise group.
            assertEquals(Set.of(), store.getRole("BIAdministrator").groups);
            assertEquals(Set.of("BIAuthors"), store.getRole("BIAuthor").groups);
            assertEquals(Set.of("BIConsumers"), store.getRole("BIConsumer").groups);
            assertEquals(Set.of("Sales"), store.getRole("Sales").groups);
            assertEquals(Set.of("XMLP_ADMIN"), store.getRole("XMLP_ADMIN").groups);
            // XMLP_ADMIN is the report-publishing role and receives eight permission grants.
            assertEquals(8, store.getRole("XMLP_ADMIN").permissions.size());
            // The uploaded copy keeps the source file name under the obis1 repository folder.
            File uploaded = new File(domain.home, "bifoundation/OracleBIServerComponent/coreapplication_obis1/repository/"
                                                  + rpd.getName());
            // The uploaded copy carries a sha256 line for the new passphrase.
            assertTrue(Files.readAllLines(uploaded.toPath()).stream().anyMatch(l -> l.startsWith("passphrase-sha256: ")));
            assertTrue(log.contains(new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_ITEM_UPGRADE_COMPLETE,
                                                        "Oracle Business Intelligence Repository", "1").GetString()), log.toString());

            // A second plan-and-run over the same domain must also succeed; its completion message
            // carries "7" where the first run's carried "1".
            plugin.createUpgradeItems();
            plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits()));
            assertTrue(log.contains(new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_ITEM_UPGRADE_COMPLETE,
                                                        "Oracle Business Intelligence Repository", "7").GetString()), log.toString());
            // Importing an LDIF file that does not exist must fail with BIUpgradeException.
            assertThrows(BIUpgradeException.class, () -> new WLSImportLDIF().LDIFtoWLSLDAP(
                rpd.getPath() + ".missing.ldif", new BIUpgradeLogger(plugin.getLogger()),
                WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings()));
        }
    }

    /**
     * SEPARATE_THREAD lets JUnit abandon the test if the upgrade hangs, rather than blocking the
     * whole run.
     */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void repositoryInTheTempFolderIsRefusedAndKeptWhenTheFolderEndsInASeparator() throws Exception
    {
        File rpd = repository("admin: Administrator|Admin123");
        byte[] original = Files.readAllBytes(rpd.toPath());
        String tempDir = System.getProperty("java.io.tmpdir");
        // The trailing separator checks that the temp-folder match still holds when java.io.tmpdir
        // ends in one. The RPD's own folder becomes the temp folder.
        System.setProperty("java.io.tmpdir", rpd.getParent() + File.separator);
        try (TestDomain domain = new TestDomain()) {
            domain.set("rpdFile", rpd.getPath()).set("rpdAdminUser", "Administrator")
                  .set("rpdAdminPass", "Admin123").set("rpdPassword", "new secret");
            OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
            plugin.createUpgradeItems();
            UpgradeException failure = assertThrows(UpgradeException.class,
                                                    () -> plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits())));
            // The failure message names the temp folder exactly as configured, trailing separator
            // included.
            assertEquals(WebcatJobsTest.message(TranslateString.OneParam.BIFNDN_ERROR_SRC_RPD_IN_TEMP_DIR,
                                                rpd.getParent() + File.separator), failure.getMessage());
            // The refused RPD is left in place, byte for byte.
            assertArrayEquals(original, Files.readAllBytes(rpd.toPath()));
        } finally {
            // Restored in finally because the property is global to the JVM and later tests would
            // see the changed value.
            System.setProperty("java.io.tmpdir", tempDir);
        }
    }

    @Test
    void checksTheAdminCredential() throws Exception
    {
        File rpd = repository("admin: Administrator|Admin123");
        Logger logger = Logger.getLogger("test");
        // FINE lets the detailed records, such as the ORACLE_HOME line, reach the capturing
        // handler.
        logger.setLevel(Level.FINE);
        List<String> log = messagesOf(logger);
        assertTrue(OracleBIConfigUpgrade.isRPDAdminCredentialValid(logger, ORACLE_HOME, rpd.getAbsolutePath(),
                                                                   "Administrator", "Admin123".toCharArray()));
        // A wrong password is answered with false rather than an exception.
        assertFalse(OracleBIConfigUpgrade.isRPDAdminCredentialValid(logger, ORACLE_HOME, rpd.getAbsolutePath(),
                                                                    "Administrator", "wrong".toCharArray()));
        // A missing RPD file is an error, not an invalid credential, so it throws.
        assertThrows(UpgradeException.class, () -> OracleBIConfigUpgrade.isRPDAdminCredentialValid(
            logger, ORACLE_HOME, rpd.getAbsolutePath() + ".missing", "Administrator", "Admin123".toCharArray()));
        assertTrue(log.contains("ORACLE_HOME : " + ORACLE_HOME), log.toString());
    }
}
