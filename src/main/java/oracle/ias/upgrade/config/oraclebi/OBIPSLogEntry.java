/*
 * Holds one parsed log entry: an event type and its message text, both fixed at construction.
 */
package oracle.ias.upgrade.config.oraclebi;

final class OBIPSLogEntry {
    enum EventType {ERROR, NOTIFICATION, WARNING, TRACE, UNKNOWN};

    private final EventType _eventType;
    private final String _msg;
    
    OBIPSLogEntry(EventType eventType, String message) {
        _eventType = eventType;
        _msg = message;
    }

    EventType getEventType() {
        return _eventType;
    }
    
    String getMessage() {
        return _msg;
    }
}
