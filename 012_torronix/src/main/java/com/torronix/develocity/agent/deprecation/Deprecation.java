package com.torronix.develocity.agent.deprecation;

/**
 * One use of a deprecated element: its name, its replacement and where it was used.
 */
public interface Deprecation {
    String deprecatedName();

    String replacement();

    StackTraceElement[] origin();
}
