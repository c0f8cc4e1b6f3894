/*
 * Holds the message prefix that OutputEventFactory uses to drop matching log messages.
 */
package com.torronix.scan.plugin.internal.outputevents;

public final class OutputEventConstants {
    public static final String TEAMCITY_PREFIX = "##teamcity[";

    private OutputEventConstants() {
    }
}
