/*
 * Immutable header of one decoded event: timestamp, optional actual timestamp, ordinal, event type
 * and payload byte count. The constructor checks the timestamps, and equality and hashing cover
 * all five fields.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.event.EventType;

public final class EventMetadata {

    /**
     * Long.MIN_VALUE marks an absent actual timestamp; it is the one negative value the
     * constructor accepts for actualTimestamp.
     */
    public static final long NO_ACTUAL_TIMESTAMP = Long.MIN_VALUE;

    public final long timestamp;
    public final long actualTimestamp;
    public final int ordinal;
    public final EventType eventType;
    public final int dataSize;

    /**
     * Keeps only the event type of the versioned holder; its version information is not stored.
     */
    public EventMetadata(long timestamp, long actualTimestamp, int ordinal, EventDataHolder eventDataHolder, int dataSize) {
        this(timestamp, actualTimestamp, ordinal, eventDataHolder.eventType(), dataSize);
    }

    public EventMetadata(long timestamp, long actualTimestamp, int ordinal, EventType eventType, int dataSize) {
        // Zero is allowed; any negative timestamp fails, with a message naming the event type.
        Preconditions2.checkArgument(timestamp >= 0, () -> "timestamp must be >= 0. But eventType '" + eventType + "' has '" + timestamp + "'");
        Preconditions2.checkArgument(actualTimestamp >= 0 || actualTimestamp == NO_ACTUAL_TIMESTAMP, () -> "actualTimestamp must be >= 0. But eventType '" + eventType + "' has '" + actualTimestamp + "'");
        // An actual timestamp must differ from the timestamp: timestamp 100 with actualTimestamp
        // 100 is rejected. Because timestamp is at least 0, the sentinel can never clash with it.
        Preconditions2.checkArgument(actualTimestamp != timestamp, () -> "actualTimestamp must be different from timestamp: " + actualTimestamp);
        this.timestamp = timestamp;
        this.actualTimestamp = actualTimestamp;
        this.ordinal = ordinal;
        this.eventType = eventType;
        this.dataSize = dataSize;
    }

    /**
     * @return true if an actual timestamp was recorded for this event
     */
    public boolean hasActualTimestamp() {
        return actualTimestamp != NO_ACTUAL_TIMESTAMP;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventMetadata that = (EventMetadata) o;

        if (timestamp != that.timestamp) return false;
        if (actualTimestamp != that.actualTimestamp) return false;
        if (ordinal != that.ordinal) return false;
        if (dataSize != that.dataSize) return false;
        return eventType.equals(that.eventType);
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long into 32 bits by XORing its high and low halves, then combines the
        // fields with the usual multiplier 31.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (actualTimestamp ^ (actualTimestamp >>> 32));
        result = 31 * result + ordinal;
        result = 31 * result + eventType.hashCode();
        result = 31 * result + dataSize;
        return result;
    }

    @Override
    public String toString() {
        // The actual timestamp is printed only when one was recorded.
        return "BuildEventMetadata{" +
                "timestamp=" + timestamp +
                (actualTimestamp == NO_ACTUAL_TIMESTAMP ? "" : ", actualTimestamp=" + actualTimestamp) +
                ", ordinal=" + ordinal +
                ", eventType=" + eventType +
                ", dataSize=" + dataSize +
                '}';
    }
}
