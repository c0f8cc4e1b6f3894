/*
 * Ignores every report and flush call; ViolationReporter.NONE holds one instance.
 */
package com.torronix.scan.plugin.internal.userdata;

import java.util.List;

final class NoOpViolationReporter implements ViolationReporter {
    @Override
    public final void report(int category, String value, List<ViolationKind> violations) {
        // nop
    }

    @Override
    public final void flush() {
        // nop
    }
}
