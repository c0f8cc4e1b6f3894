package com.torronix.scan.plugin.internal.logging;

/**
 * The plugin's messages on the build's output, as the publishing classes write them: plain lines,
 * and lines in a style (the scan's link, the server's own words, failures).
 */
public interface BuildScanLogger extends Logger, BuildLogger {

    void log(String msg);

    void log(Style style, String msg);

    /**
     * False when the build runs quietly; callers then leave out their explanations.
     */
    boolean isEnabled();

    enum Style {
        UserInput, Identifier, Failure
    }
}
