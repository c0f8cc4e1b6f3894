/*
 * Builds a lock-guarded clock with a fresh origin, for versions below GRADLE_4_2.
 */
package com.torronix.scan.plugin.internal.event.time;

final class DefaultClocks {

    static Clock create() {
        return new LockedClock(new ClockOrigin());
    }

}
