/*
 * Command-line entry point that only runs the diagnostics routine.
 */
package com.torronix.scan.plugin.diagnostic;

import com.torronix.scan.plugin.internal.tasks.diagnostic.Diagnostics;

public final class ExceptionTrigger {

    public static void main(String[] args) throws Throwable {
        Diagnostics.run();
    }

}
