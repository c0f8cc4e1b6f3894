/*
 * Receives rejected entries through report and acts on them at flush; NONE ignores both calls.
 */
package com.torronix.scan.plugin.internal.userdata;

import java.util.List;

public interface ViolationReporter {

    public static final ViolationReporter NONE = new NoOpViolationReporter();

    void report(int category, String value, List<ViolationKind> violations);

    void flush();
}
