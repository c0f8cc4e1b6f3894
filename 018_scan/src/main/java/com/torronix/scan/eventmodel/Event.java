/*
 * Wraps one event payload with a nominal timestamp, an optional actual timestamp and an ordinal,
 * and takes the type name from the payload's class. The constructor is private, so instances come
 * only from create, which decides whether to keep the actual timestamp.
 */
package com.torronix.scan.eventmodel;

public final class Event<T extends EventData> {
    public final String type;
    public final long timestamp;
    @Nullable
    public final Long actualTimestamp;
    public final int ordinal;
    public final T data;

    private Event(long timestamp, @Nullable Long actualTimestamp, int ordinal, T data) {
        Preconditions.checkNotNull(data);
        // Simple class name, so a DaemonUnhealthy_1_0 payload gives the type DaemonUnhealthy_1_0,
        // with the version suffix kept.
        this.type = data.getClass().getSimpleName();
        this.timestamp = timestamp;
        this.actualTimestamp = actualTimestamp;
        this.ordinal = ordinal;
        this.data = data;
    }

    public static <T extends EventData> Event<T> create(long nominalTimestamp,
                                                        Long actualTimestamp,
                                                        int ordinal,
                                                        T data) {
        // Unboxes the Long to compare it: with nominal 1000, an actual of 1000 or null is stored
        // as null, and an actual of 1005 is stored as 1005.
        if (actualTimestamp != null && actualTimestamp != nominalTimestamp) {
            return new Event<T>(nominalTimestamp, actualTimestamp, ordinal, data);
        } else {
            // the actual timestamp is only kept when it differs from the nominal one
            return new Event<T>(nominalTimestamp, null, ordinal, data);
        }
    }

    @Override
    public final String toString() {
        return "Event{" +
                "type='" + type + '\'' +
                ", timestamp=" + timestamp +
                ", actualTimestamp=" + actualTimestamp +
                ", ordinal=" + ordinal +
                ", data=" + data +
                '}';
    }
}
