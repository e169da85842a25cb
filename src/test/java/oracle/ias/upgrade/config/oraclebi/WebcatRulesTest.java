/*
 * Tests the parts the catalog upgrade rests on. OBIPSLogParser reads presentation server log lines
 * one at a time. It joins an entry until a line ends in "[[", counts errors and warnings, tracks
 * progress and success, and truncates very long entries. BIFileUtils copies a folder tree, refuses
 * to copy a folder into itself, and finds the single subfolder of a folder.
 */
package oracle.ias.upgrade.config.oraclebi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** The rules the catalog upgrade rests on: reading the presentation server's log, and copying folders. */
class WebcatRulesTest
{
    /**
     * The parser joins the lines of a multi-line entry with the platform line separator.
     */
    static final String NL = System.getProperty("line.separator");
    static final BIUpgradeLogger LOGGER = new BIUpgradeLogger(Logger.getLogger("test"));

    @Test
    void oneLineEntriesAreCountedAndProgressIsTranslated()
    {
        OBIPSLogParser parser = new OBIPSLogParser();
        // A line with no bracketed level tag yields no entry, even when it ends in "[[".
        assertNull(parser.parseLine("no level tag here[["));
        // "Upgrading item 25 of 200." is replaced with the translated progress message and sets
        // the progress.
        OBIPSLogEntry progress = parser.parseLine("[t] [presentation] [TRACE:1] [tid: 7] Upgrading item 25 of 200.[[");
        assertEquals(OBIPSLogEntry.EventType.TRACE, progress.getEventType());
        assertEquals(new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_UPGRADED_WEBCAT_ITEM_X_OF_Y, "25", "200")
                     .GetString(), progress.getMessage());
        // 25 of 200 is 12.5 percent, which the parser reports as 12.
        assertEquals(12, parser.getPercentComplete());
        // The message is whatever follows the thread tag, up to the "[[" terminator.
        assertEquals("item gone", parser.parseLine("[t] [ERROR:1] [tid: 7] item gone[[").getMessage());
        parser.parseLine("[t] [WARNING:2] [tid: 7] odd item[[");
        parser.parseLine("[t] [NOTIFICATION:1] [tid: 7] note[[");
        // The NOTIFICATION entry counts as neither an error nor a warning.
        assertEquals(1, parser.getErrorCount());
        assertEquals(1, parser.getWarningCount());
        assertFalse(parser.haveSeenSuccess());

        OBIPSLogEntry done = parser.parseLine("[t] [TRACE:1] [tid: 7] Catalog upgrade completed successfully.[[");
        assertEquals(new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_WEBCAT_UPGRADE_SUCCESS).GetString(),
                     done.getMessage());
        assertTrue(parser.haveSeenSuccess());
        // The success line does not change the percentage; it stays at the last progress figure.
        assertEquals(12, parser.getPercentComplete());

        // reset() zeroes the counts and the percentage and forgets the success, so one parser can
        // read another run.
        parser.reset();
        assertEquals(0, parser.getErrorCount() + parser.getWarningCount() + parser.getPercentComplete());
        assertFalse(parser.haveSeenSuccess());
    }

    @Test
    void multiLineEntriesAreJoinedAndLongOnesTruncated()
    {
        OBIPSLogParser parser = new OBIPSLogParser();
        // Until a line ends in "[[", the entry stays open and parseLine returns null.
        assertNull(parser.parseLine("[t] [WARNING:1] [tid: 3] first"));
        assertNull(parser.parseLine("second"));
        OBIPSLogEntry entry = parser.parseLine("last[[");
        assertEquals("first" + NL + "second" + NL + "last", entry.getMessage());
        assertEquals(1, parser.getWarningCount());

        parser.parseLine("[t] [ERROR:1] [tid: 3] long");
        // Two 4000-character chunks still fit. The third pushes the entry over the limit, so the
        // parser returns it early with a truncation marker on its own line.
        String chunk = "x".repeat(4000);
        assertNull(parser.parseLine(chunk));
        assertNull(parser.parseLine(chunk));
        OBIPSLogEntry truncated = parser.parseLine(chunk);
        assertTrue(truncated.getMessage().endsWith(NL + "** OBIPS LOG MESSAGE TRUNCATED BY UPGRADE ASSISTANT **"));
        assertEquals(1, parser.getErrorCount());
        // Once an entry is truncated, its remaining lines are dropped, the terminator included.
        assertNull(parser.parseLine("rest of the long entry[["), "later lines of a truncated entry are dropped");
    }

    @Test
    void copiesTheWholeTree() throws Exception
    {
        File src = Files.createTempDirectory("src").toFile();
        WebcatJobsTest.write(new File(src, "a"), "top");
        WebcatJobsTest.write(new File(src, "sub/deeper/b"), "deep");
        WebcatJobsTest.write(new File(src, "sub/empty"), "");
        File dest = new File(Files.createTempDirectory("dest").toFile(), "new/copy");

        // The destination's missing parent folders, new/copy, are created during the copy.
        BIFileUtils.copyFiles(src, dest, null, TranslateString.OneParam.BIFNDN_NOTIFICATION_COPIED_WEBCAT_FILE_X, LOGGER);

        assertEquals("top", Files.readString(new File(dest, "a").toPath()));
        assertEquals("deep", Files.readString(new File(dest, "sub/deeper/b").toPath()));
        // An empty file is copied as an empty file.
        assertEquals(0, new File(dest, "sub/empty").length());
        assertTrue(new File(src, "a").isFile(), "the source stays");
    }

    @Test
    void refusesToCopyIntoItself() throws Exception
    {
        File src = Files.createTempDirectory("src").toFile();
        WebcatJobsTest.write(new File(src, "a"), "top");
        // The destination lies inside the source. Copying there would keep copying its own output,
        // so it is refused.
        assertThrows(BIUpgradeException.class, () -> BIFileUtils.copyFiles(
            src, new File(src, "inside/copy"), null, TranslateString.OneParam.BIFNDN_NOTIFICATION_COPIED_WEBCAT_FILE_X, LOGGER));
        // The refusal comes before anything is created in the destination.
        assertFalse(new File(src, "inside").exists());
    }

    @Test
    void findsTheOnlyEntryOfAFolder() throws Exception
    {
        File dir = Files.createTempDirectory("one").toFile();
        // An empty folder, a folder with two entries, and a missing folder all throw; only a
        // folder with exactly one entry returns that entry's name.
        assertThrows(BIUpgradeException.class, () -> BIFileUtils.getSingleSubdirectory(dir.getPath()));
        new File(dir, "only").mkdir();
        assertEquals("only", BIFileUtils.getSingleSubdirectory(dir.getPath()));
        new File(dir, "second").mkdir();
        assertThrows(BIUpgradeException.class, () -> BIFileUtils.getSingleSubdirectory(dir.getPath()));
        assertThrows(BIUpgradeException.class, () -> BIFileUtils.getSingleSubdirectory(new File(dir, "none").getPath()));
    }
}
