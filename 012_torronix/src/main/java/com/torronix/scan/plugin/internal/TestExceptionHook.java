package com.torronix.scan.plugin.internal;

import org.gradle.internal.classpath.Instrumented;

/**
 * Test hook for exercising error handling paths in the plugin.
 */
public final class TestExceptionHook {

    /**
     * If the "scan.exception" system property is set, prints the stack trace of a test exception to standard output.
     */
    public static void printTestStackTraceIfEnabled() {
        // Only presence is checked; the exception is printed, never thrown, so the build carries
        // on.
        if (Instrumented.systemProperty("scan.exception", "com.torronix.scan.plugin.internal.s") != null) {
            new RuntimeException("error for testing").printStackTrace(System.out);
        }
    }

}
