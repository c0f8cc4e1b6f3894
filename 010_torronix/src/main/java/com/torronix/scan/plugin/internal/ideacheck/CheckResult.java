/*
 * Immutable outcome of the IDE plugin configuration check. A supported result carries the
 * communication port and no reason, and an unsupported one carries a reason and a null port.
 */
package com.torronix.scan.plugin.internal.ideacheck;

import com.torronix.scan.plugin.internal.logging.BuildLogger;

public final class CheckResult {
    public final boolean enabled;
    public final String unsupportedReason;
    public final Integer communicationPort;

    private CheckResult(boolean enabled, Integer communicationPort, String unsupportedReason) {
        this.enabled = enabled;
        this.unsupportedReason = unsupportedReason;
        this.communicationPort = communicationPort;
    }

    public static CheckResult supported(Integer port) {
        return new CheckResult(true, port, null);
    }

    public static CheckResult unsupported(String reason) {
        return new CheckResult(false, null, reason);
    }

    /**
     * Gives the same result as unsupported, but first writes the reason as a warning prefixed with
     * the check-in failure text.
     */
    public static CheckResult unsupportedWithLogging(String reason, BuildLogger loggingController) {
        loggingController.warn("Develocity IDE plugin check-in failed: " + reason);
        return new CheckResult(false, null, reason);
    }
}
