/*
 * Holds three independent boolean switches, set once in the constructor and exposed as public
 * final fields.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LoggingSettings implements Reportable {

    public final boolean taskInputFiles;
    public final boolean buildLogging;
    public final boolean testLogging;

    /**
     * The argument order matches the field order, and all three are booleans, so swapped arguments
     * still compile.
     */
    public LoggingSettings(boolean taskInputFiles, boolean buildLogging, boolean testLogging) {
        this.taskInputFiles = taskInputFiles;
        this.buildLogging = buildLogging;
        this.testLogging = testLogging;
    }

    @Override
    public String toString() {
        return "LoggingSettings{" + "taskInputFiles=" + taskInputFiles + ", buildLogging=" + buildLogging + ", testLogging=" + testLogging + "}";
    }
}
