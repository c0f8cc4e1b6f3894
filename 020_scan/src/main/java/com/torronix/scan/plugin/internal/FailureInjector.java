/*
 * Test hook that prints a synthetic exception's stack trace to standard output when the
 * scan.exception system property is set. It prints but does not throw, so setup continues
 * afterwards.
 */
package com.torronix.scan.plugin.internal;

import org.gradle.internal.classpath.Instrumented;

public final class FailureInjector {

    public static void injectFailure() {
        if (Instrumented.systemProperty("scan.exception", "com.torronix.scan.plugin.internal.k") != null) {
            new RuntimeException("error for testing").printStackTrace(System.out);
        }
    }

    private FailureInjector() {
    }

}
