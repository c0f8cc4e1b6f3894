/*
 * Supplies the event name that TrackMessage stores and that SegmentTracker puts in the execution
 * MDC.
 */
package com.torronix.ratpack.usertracking.segment;

public interface SegmentEvent {
    String getEventName();
}
