/*
 * Immutable event record that pairs a payload with a normalized timestamp, an optional actual
 * timestamp, an ordinal and its EventType. Instances come only from the static create methods,
 * which route into the private constructor. The public overload derives the EventType from the
 * payload's runtime class.
 */
package com.torronix.scan.event;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.Preconditions;

public final class Event<T extends EventData> {

    public final String typeName;
    public final long timestamp;

    @Nullable
    public final Long actualTimestamp;

    public final int ordinal;
    public final T data;
    public final EventType eventType;

    private Event(long timestamp, @Nullable Long actualTimestamp, int ordinal, T data, EventType type) {
        // Null data is rejected here, so every instance carries a payload.
        Preconditions.checkNotNull(data);
        this.eventType = type;
        this.typeName = type.typeName;
        this.timestamp = timestamp;
        this.actualTimestamp = actualTimestamp;
        this.ordinal = ordinal;
        this.data = data;
    }

    public static <T extends EventData> Event<T> create(long normalized, Long actual, int ordinal, T eventData) {
        // Calling getClass on a null payload throws NullPointerException before the constructor's
        // own check runs.
        return create(normalized, actual, ordinal, eventData, new EventType(eventData.getClass()));
    }

    // The actual timestamp is only kept when it differs from the normalized one
    static <T extends EventData> Event<T> create(long normalized, Long actual, int ordinal, T eventData, EventType eventType) {
        // For example, normalized 100 with actual 100L yields actualTimestamp null, and the same
        // happens when actual is null. Normalized 100 with actual 105L keeps 105.
        if (actual == null || actual.longValue() == normalized) {
            return new Event<T>(normalized, null, ordinal, eventData, eventType);
        } else {
            return new Event<T>(normalized, actual, ordinal, eventData, eventType);
        }
    }

    @Override
    public String toString() {
        return "Event{" +
            "type='" + typeName + '\'' +
            ", timestamp=" + timestamp +
            ", actualTimestamp=" + actualTimestamp +
            ", ordinal=" + ordinal +
            ", data=" + data +
            '}';
    }


}
