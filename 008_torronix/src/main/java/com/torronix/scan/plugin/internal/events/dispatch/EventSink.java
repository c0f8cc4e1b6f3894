package com.torronix.scan.plugin.internal.events.dispatch;

import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Takes the plugin's own custom data for the scan.
 */
public interface EventSink {

    void capture(Timestamp timestamp, UserDataEntry entry);

    /**
     * Entries as the scan's tags and named values.
     */
    static EventSink to(com.torronix.scan.plugin.internal.events.EventSink events) {
        return (timestamp, entry) -> events.emit(timestamp, entry.value == null ? new UserTag_1_0(entry.name) : new UserNamedValue_1_0(entry.name, entry.value));
    }
}
