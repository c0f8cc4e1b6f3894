/*
 * Describes one exception by class name and message. Its stack trace and its causes are held as a
 * long and a list of longs, not as objects.
 */
package com.torronix.scan.eventmodel.sbt.exception;

import java.util.List;

public final class SbtException_1_0 {

    public final String className;
    public final String message;
    public final long stackTrace;
    public final List<Long> causes;

    public SbtException_1_0(String className, String message, long stackTrace, List<Long> causes) {
        this.className = className;
        this.message = message;
        this.stackTrace = stackTrace;
        this.causes = causes;
    }
}
