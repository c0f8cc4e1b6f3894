/*
 * Decides how much scan output to suppress, based on the build's command-line system properties
 * and its log level.
 */
package com.torronix.scan.plugin.internal.logging;

import org.gradle.StartParameter;
import org.gradle.api.logging.LogLevel;

public enum QuietMode {

    ALL,

    ALL_EXCEPT_ERRORS,

    NONE;

    // Derived from the scan.quiet / scan.quiet.error system properties and the quiet log level.
    public static QuietMode from(StartParameter startParameter) {
        if(hasSystemProperty("scan.quiet", startParameter) || isQuietLevel(startParameter)) {
            // scan.quiet.error only counts once quiet applies, and only the presence of a property
            // matters: -Dscan.quiet=false still selects quiet, while -Dscan.quiet.error without
            // -Dscan.quiet or the quiet log level yields NONE.
            if(hasSystemProperty("scan.quiet.error", startParameter)) {
                return QuietMode.ALL_EXCEPT_ERRORS;
            }
            return QuietMode.ALL;
        }
        return QuietMode.NONE;
    }

    private static boolean hasSystemProperty(String propName, StartParameter startParameter) {
        return startParameter.getSystemPropertiesArgs().containsKey(propName);
    }

    private static boolean isQuietLevel(StartParameter startParameter) {
        return startParameter.getLogLevel().equals(LogLevel.QUIET);
    }

}
