/*
 * Logging contract with a plain message form and one tagged with a display style.
 */
package com.torronix.scan.plugin.internal.log;

public interface StyledLogger {

    enum Style {
        UserInput,
        Identifier,
        Failure,
    }

    void log(Style style, String message);

    void log(String message);

}
