/*
 * Checks that the plug-in loads and that its post-upgrade text reads correctly when no items were
 * planned.
 */
package oracle.ias.upgrade.config.oraclebi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Jobs J1 (load the plug-in) and J6 (post-upgrade text). */
class PluginTest
{
    @Test
    void loadsWithEveryMessageTranslated() throws Exception
    {
        OracleBIConfigUpgrade plugin = new OracleBIConfigUpgrade("OracleBI", "BI");
        // The translation check logs through the plug-in's own logger and must return 0.
        assertEquals(0, TranslateString.CheckForTranslatedStrings(new BIUpgradeLogger(plugin.getLogger())));
    }

    @Test
    void postUpgradeTextWithoutItemsIsTheSixteenGeneralLines() throws Exception
    {
        // createUpgradeItems is never called here, so only the 16 general lines come back, with no
        // item warnings or errors first.
        String[] text = new OracleBIConfigUpgrade("OracleBI", "BI").getPostUpgradeText();
        assertEquals(16, text.length);
        assertEquals(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_1).GetString(), text[0]);
        assertEquals(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_POST_UPGRADE_16).GetString(), text[15]);
        // A raw "BIFNDN" key or a "Missing message" marker in a line would mean a message failed
        // to resolve.
        for (String line : text)
            assertFalse(line.contains("BIFNDN") || line.contains("Missing message"), line);
    }
}
