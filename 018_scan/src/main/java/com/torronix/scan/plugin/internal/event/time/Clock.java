package com.torronix.scan.plugin.internal.event.time;

import com.torronix.scan.plugin.internal.core.time.EventTime;

/**
 * A clock that issues {@link EventTime} instances used for timestamp generation.
 *
 */
public interface Clock {

    /**
     * Issues a timestamp corresponding to now.
     */
    EventTime issueNow();

    /**
     * Issues a timestamp corresponding to now that carries the given reference.
     */
    EventTime issueAt(long reference);

    /**
     * Issue a timestamp that references some earlier time.
     *
     * @param timestamp the timestamp
     */
    EventTime issuePreInit(long timestamp);

}
