/*
 * Holds whether task output caching is on and, when it is off, an optional reason and message.
 * Instances come only from the three static factories because the constructor is private.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;

final class CachingDisabledState {

    /**
     * These two shared instances are handed to every caller, so their fields must not be written.
     */
    private static final CachingDisabledState ENABLED = new CachingDisabledState(true, null, null);
    private static final CachingDisabledState DISABLED = new CachingDisabledState(false, null, null);

    boolean cachingEnabled;
    TaskOutputCachingDisabledReason_1 disabledReason;
    String disabledMessage;

    private CachingDisabledState(boolean cachingEnabled, TaskOutputCachingDisabledReason_1 disabledReason, String disabledMessage) {
        this.cachingEnabled = cachingEnabled;
        this.disabledReason = disabledReason;
        this.disabledMessage = disabledMessage;
    }

    static CachingDisabledState enabled() {
        return ENABLED;
    }

    static CachingDisabledState disabled() {
        return DISABLED;
    }

    /**
     * Builds a fresh disabled state on each call that carries the given reason and message.
     */
    static CachingDisabledState disabledFor(TaskOutputCachingDisabledReason_1 reason, String message) {
        return new CachingDisabledState(false, reason, message);
    }

}
