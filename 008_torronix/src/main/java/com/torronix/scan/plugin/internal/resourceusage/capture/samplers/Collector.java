package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

import com.torronix.scan.plugin.internal.events.dispatch.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.resourceusage.model.Aggregates;

/**
 * Samples some of the metrics into the slot of one sample time.
 */
public interface Collector {

    String getName();

    void collectMetrics(Aggregates aggregates, int index);

    CollectorStats getStats();

    void recordUserData(EventSink dataCapturer, Timestamp timestamp);
}
