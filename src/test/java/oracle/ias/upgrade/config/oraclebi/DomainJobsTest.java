/*
 * Checks two upgrade jobs against a running domain server: planning the upgrade items, and
 * stopping and restarting the BI processes. Each test opens a TestDomain and feeds settings into
 * the shared Environment through set(). The plug-in only sees those settings when
 * createUpgradeItems() is called, so a set() must come before that call for it to take effect. The
 * first test also checks that planning fails with a bad WebLogic password. The second checks the
 * order of the printed process messages and that every component ends up "UP".
 */
package oracle.ias.upgrade.config.oraclebi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;

import org.junit.jupiter.api.Test;

import oracle.bi.management.adminservices.mbeans.BIComponentMBean;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

/** Jobs J2 (plan the upgrade) and J5 (stop and restart the processes), against the domain stand-in. */
class DomainJobsTest
{
    @Test
    void plansTheRpdItemBeforeTheCatalogItem() throws Exception
    {
        // try-with-resources closes the domain even when an assertion fails, which stops the
        // server and gives System.out back.
        try (TestDomain domain = new TestDomain()) {
            OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
            // No RPD file or catalog folder is set yet, so planning yields no items and no
            // progress units.
            plugin.createUpgradeItems();
            assertTrue(plugin.getUpgradeItems().isEmpty());
            assertEquals(0, plugin.getProgressUnits());

            // set() reloads the Environment, so the next createUpgradeItems() call sees both paths
            // and plans one item for each.
            domain.set("rpdFile", "/data/old.rpd").set("webCatDir", "/data/catalog");
            plugin.createUpgradeItems();
            List<Object> items = new ArrayList<>(plugin.getUpgradeItems());
            assertEquals(2, items.size());
            assertInstanceOf(RpdCopyUpgradeItem.class, items.get(0));
            assertInstanceOf(WebCatCopyUpgradeItem.class, items.get(1));
            // The two planned items together are worth 105 progress units; with no items the total
            // was 0.
            assertEquals(105, plugin.getProgressUnits());

            // The domain registers no OPMN MBean, so the lookup finds zero instances and fails
            // with the wrong-number message, whose second parameter is "0".
            BIUpgradeException none = assertThrows(BIUpgradeException.class, () -> MBeanHelpers.getOpmnMBean(
                MBeanConnectionFactory.getConnection(new BIUpgradeLogger(plugin.getLogger()),
                                                     WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings())));
            assertEquals(new TranslateString(TranslateString.TwoParam.BIFNDN_ERROR_WRONG_NUMBER_INSTANCES,
                                             MBeanHelpers.OBIPS_OPMN_MBEAN, "0").GetString(), none.getMessage());

            // Planning connects to the domain with these settings, so a wrong password makes it
            // throw.
            domain.set("wlsPassword", "wrong");
            assertThrows(UpgradeException.class, plugin::createUpgradeItems);
        }
    }

    @Test
    void stopsTheProcessesThenStartsThemInReverseOrder() throws Exception
    {
        try (TestDomain domain = new TestDomain()) {
            OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
            plugin.createUpgradeItems();
            // No items are planned here, yet doUpgrade still stops and restarts the processes,
            // which is what this test checks.
            plugin.doUpgrade(new UpgradeProgress(plugin.getProgressUnits()));

            String printed = domain.printed();
            String[] order = { "process manager started", "stopped obips1", "stopped obisch1", "stopped obijh1",
                               "stopped obis1", "Starting Oracle BI Cluster Controller", "started obis1", "started obijh1",
                               "started obisch1", "started obips1" };
            // Each step is searched for only after the previous match. If a step is missing or
            // printed earlier, indexOf returns -1 or a smaller index, and next > at fails.
            int at = -1;
            for (String step : order) {
                int next = printed.indexOf(step, at + 1);
                assertTrue(next > at, step + " missing or out of order in:\n" + printed);
                at = next;
            }
            MBeanServerConnection connection = MBeanConnectionFactory.getConnection(
                new BIUpgradeLogger(plugin.getLogger()), WLSConnectionSettings.getUpgradeAssistantWLSConnectionSettings());
            // After the restart, every component named in the enum must report "UP" through its
            // MBean.
            for (MBeanHelpers.ComponentName process : MBeanHelpers.ComponentName.values()) {
                BIComponentMBean component = MBeanHelpers.getBIComponentMBean(connection, process);
                assertEquals("UP", component.getStatus(), process.toString());
            }
        }
    }
}
