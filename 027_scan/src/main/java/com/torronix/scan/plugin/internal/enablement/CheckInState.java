package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.plugin.internal.checkin.CheckInResult;

/**
 * Capture the outcome of checking in with the Gradle Enterprise server.
 */
public enum CheckInState {

    NONE,
    ENABLED,
    DISABLED;

    public static CheckInState fromCheckInResult(CheckInResult checkInResult) {
        // Enabled is tested first, so it wins if a result reports both. A result that reports
        // neither yields NONE.
        if (checkInResult.isEnabled()) {
            return ENABLED;
        } else if (checkInResult.isDisabled()) {
            return DISABLED;
        } else {
            return NONE;
        }
    }

}
