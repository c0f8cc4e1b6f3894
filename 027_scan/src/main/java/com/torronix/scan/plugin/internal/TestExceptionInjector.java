/*
 * Prints the stack trace of a new RuntimeException to standard output whenever the lookup of the
 * scan.exception system property returns a value. Otherwise it does nothing.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.internal.classpath.Instrumented;

public final class TestExceptionInjector {
    public static void printTestExceptionIfEnabled() {
        if (Instrumented.systemProperty("scan.exception", "com.torronix.scan.plugin.internal.p") != null) {
            (new RuntimeException("error for testing")).printStackTrace(System.out);
        }
    }

    private TestExceptionInjector() {
    }
}
