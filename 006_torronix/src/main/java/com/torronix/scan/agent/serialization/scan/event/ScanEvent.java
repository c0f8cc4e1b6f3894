package com.torronix.scan.agent.serialization.scan.event;

/**
 * One event of a scan: its type, times, sequence number and payload.
 */
public final class ScanEvent<T> {

    public final EventDataHolder type;
    public final long timestamp;
    public final Long endTimestamp;
    public final int sequenceNumber;
    public final T data;

    public ScanEvent(EventDataHolder type, long timestamp, Long endTimestamp, int sequenceNumber, T data) {
        this.type = type;
        this.timestamp = timestamp;
        this.endTimestamp = endTimestamp;
        this.sequenceNumber = sequenceNumber;
        this.data = data;
    }
}
