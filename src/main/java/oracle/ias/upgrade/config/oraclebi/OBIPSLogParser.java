package oracle.ias.upgrade.config.oraclebi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ias.upgrade.config.oraclebi.OBIPSLogEntry.EventType;

/**
 * Stateful parser fed one log line at a time, in order. _eventType UNKNOWN means no entry is open;
 * otherwise lines are gathered until one containing "[[" closes the entry.
 */
final class OBIPSLogParser {
    private static final String NEW_LINE = System.getProperty("line.separator");
    
    // multi-line messages longer than this are truncated
    private static final int MAX_LOG_ENTRY_MESSAGE_LENGTH = 10000;
    private static String SUCCESS_MESSAGE = "Catalog upgrade completed successfully"; 

    // state variables
    private EventType _eventType;
    private StringBuffer _msg = new StringBuffer();
    private int _warningCount;
    private int _errorCount;
    private int _percentComplete;
    private boolean _seenSuccess = false;

    
    OBIPSLogParser() {
        reset();
    }
    
    /**
     * Returns an entry only when one completes; lines that open or continue an entry, or match
     * nothing, give null.
     */
    OBIPSLogEntry parseLine(String s) {
        if (_eventType == EventType.UNKNOWN)
            return parseEventLine1(s);
        else
            return parseEventLineX(s);
    }
    
    int getWarningCount() {
        return _warningCount;
    }

    int getErrorCount() {
        return _errorCount;
    }

    int getPercentComplete() {
        return _percentComplete;
    }

    boolean haveSeenSuccess() {
        return _seenSuccess;
    }

    /**
     * _msg is not cleared here; parseEventLine1 clears it when the next multi-line entry opens.
     */
    void reset() {
        _eventType = EventType.UNKNOWN;
        _warningCount = 0;
        _errorCount = 0;
        _percentComplete = 0;
        _seenSuccess = false;
    }

    /**
     * Takes the first bracketed level tag, e.g. "[WARNING:", into _eventType; with no tag it
     * returns false and leaves the state alone.
     */
    private boolean getEventType(String s) {
        
        // Get the Event Type
        // m = the first TRACE|ERROR|NOTIFICATION|WARNING found on the line
        final String regexEvent = "\\[(TRACE|ERROR|NOTIFICATION|WARNING):";
        final Pattern patternEvent = Pattern.compile(regexEvent);
        Matcher matcher = patternEvent.matcher(s);
        if (!matcher.find())    
            return false;
        
        String sErrorType = matcher.group(1); // remember that group(0) is the default group
        
        if (sErrorType.equals("TRACE"))
            _eventType = EventType.TRACE;
        else if (sErrorType.equals("ERROR"))
            _eventType = EventType.ERROR;
        else if (sErrorType.equals("NOTIFICATION"))
            _eventType = EventType.NOTIFICATION;
        else if (sErrorType.equals("WARNING"))
            _eventType = EventType.WARNING;
        else
            throw new IllegalStateException();

        return true;
    }
    
    private OBIPSLogEntry parseEventLine1(String s) {
        if (!getEventType(s))
            return null;
        
        // Get the message.
        // For a multi-line log entry, we only return the message portion on the first line of the log entry.
        
        // A complete log entry appears on one line.
        // Example:
        //  [tid: ...] log message: x=5[[
        final String regexFullMessage = "\\[tid:.+\\] ?(.*)\\[\\[";
        final Pattern patternMessage = Pattern.compile(regexFullMessage);
        Matcher matcher = patternMessage.matcher(s);
        // A one-line entry is closed at once without touching _msg.
        if (matcher.find())
            return CreateLogEntryAndResetState(_eventType, matcher.group(1));
            // match.group(0) would be wrong here because it is the entire line and not just the message.
        
        // This is the first line of a multi-line log entry.
        // Example:
        //  [tid: ...] log message: x=5
        final String regexMessageStart = "\\[tid:.+\\] ?(.*)";
        final Pattern patternMessageStart = Pattern.compile(regexMessageStart);
        matcher = patternMessageStart.matcher(s);
        if (!matcher.find())    // not a valid line, ignore
            return null;
        // Drops any text left from a previous entry.
        _msg.setLength(0);
        _msg.append(matcher.group(1));
        return null;    
    }
    
    private OBIPSLogEntry parseEventLineX(String s) {
        
        // Get the Message
        // The line must contain '[['
        final String regexMessageEnd = "(.*)\\[\\[";
        final Pattern patternMessageEnd = Pattern.compile(regexMessageEnd);
        Matcher matcher = patternMessageEnd.matcher(s);
        if (matcher.find()) {
            _msg.append(NEW_LINE);
            _msg.append(matcher.group(1));
            return CreateLogEntryAndResetState(_eventType, _msg.toString());
        }
        // this is not the last line, append to message if message is not too long
        _msg.append(NEW_LINE);
        _msg.append(s);
        // Checked after appending, so a message can pass 10000 characters by one line plus the
        // marker. Later lines of the same entry then reach parseEventLine1 and are ignored unless
        // they carry a level tag.
        if (_msg.length() > MAX_LOG_ENTRY_MESSAGE_LENGTH) {
            _msg.append(NEW_LINE);
            _msg.append("** OBIPS LOG MESSAGE TRUNCATED BY UPGRADE ASSISTANT **");
            return CreateLogEntryAndResetState(_eventType, _msg.toString());
        }
        return null;
    }

    /**
     * Only ERROR and WARNING raise counters; only TRACE messages may be replaced with translated
     * text.
     */
    private OBIPSLogEntry CreateLogEntryAndResetState(EventType type, String originalMessage) {
        String msg = originalMessage;   
        switch (type) {
            case ERROR:
                _errorCount++;
                break;

            case WARNING:
                _warningCount++;
                break;

            case TRACE:
                // check the message to see if we need to remap it and also to update progress.
                msg = CheckForProgress(originalMessage);
                break;

            default:
                break;
        }
        
        OBIPSLogEntry entry = new OBIPSLogEntry(type, msg);
        _eventType = EventType.UNKNOWN;
        return entry;
    }

    // Important: this method must only be called when originalMessage is the result of 
    // a complete message parse (i.e., CreateLogEntryAndResetState)
    private String CheckForProgress(String originalMessage) {
        String returnString = originalMessage;
        
        // The success text takes precedence, and progress is not updated for that line.
        if (originalMessage != null && originalMessage.contains(SUCCESS_MESSAGE)) {
            _seenSuccess = true;
            returnString  = new TranslateString(TranslateString.NoParam.BIFNDN_NOTIFICATION_WEBCAT_UPGRADE_SUCCESS).GetString();
        }
        else { // look for progress
            // E.g. "Upgrading item 25 of 200." gives 25*100/200 = 12 percent by integer division.
            // Non-numeric counts make parseInt throw NumberFormatException out of parseLine.
            final String regexFullMessage = "^Upgrading item ?(.*) of ?(.*).";
            final Pattern pattern = Pattern.compile(regexFullMessage);
            final Matcher matcher = pattern.matcher(originalMessage);
            if (!matcher.find())
                return returnString;
            
            String sX = matcher.group(1);
            String sY = matcher.group(2);
            
            // now return the message, translated, with the progress update
            int x = Integer.parseInt(sX);
            int y = Integer.parseInt(sY);
            // Either count being 0 gives 0 percent, which also avoids dividing by zero.
            if (x==0 || y == 0)
                _percentComplete = 0;
            else
                _percentComplete = (x*100) / y;
            
            returnString = new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_UPGRADED_WEBCAT_ITEM_X_OF_Y, sX, sY).GetString();
        }
        return returnString;
    }
}
