package com.torronix.scan.plugin.internal.service;

import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.testreporting.TestEventListener;
import com.torronix.scan.plugin.internal.time.clock.Clock;

/**
 * What test acceleration reads of the build's scan: its clock and the sink of its events. Events
 * are written on the build's worker, after the events queued before them.
 */
public final class ScanPluginServices {

    /**
     * Without a scan (an application that captures none) the events go nowhere.
     */
    private static final ScanPluginServices NO_SCAN = new ScanPluginServices(Timestamp::now, () -> (timestamp, data) -> {
    }, null);

    public final Clock clock;
    public final BuildEvents buildEvents;
    /**
     * The scan's listener of test tasks' selection and distribution; null without a scan.
     */
    public final TestEventListener testEvents;

    private ScanPluginServices(Clock clock, BuildEvents buildEvents, TestEventListener testEvents) {
        this.clock = clock;
        this.buildEvents = buildEvents;
        this.testEvents = testEvents;
    }

    public static ScanPluginServices of(BuildState build) {
        if (build == null) {
            return NO_SCAN;
        }
        return new ScanPluginServices(() -> Timestamp.of(build.clock.getAsLong()), () -> (timestamp, data) -> build.emit(timestamp.wallClock, data), build.testEvents);
    }

    public interface BuildEvents {
        EventSink emitter();
    }
}
