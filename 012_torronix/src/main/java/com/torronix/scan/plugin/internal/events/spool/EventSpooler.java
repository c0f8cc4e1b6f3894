package com.torronix.scan.plugin.internal.events.spool;

import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.eventmodel.EventData;

/**
 * Where the scan's events are written, in the order they come.
 */
public interface EventSpooler {
    void spool(ScanEvent<? extends EventData> event);
}
