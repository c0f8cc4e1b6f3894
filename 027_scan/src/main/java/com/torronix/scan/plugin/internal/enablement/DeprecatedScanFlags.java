/*
 * Warns when the build was started with a 'scan' system property on the command line. The warning
 * points the user to the '--scan' or '--no-scan' option. The property is only checked and
 * reported; nothing else is done with it.
 */
package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.plugin.internal.MessageLogger;

import java.util.Map;

import org.gradle.api.invocation.Gradle;

public final class DeprecatedScanFlags {

    private static final String scanProperty = "scan";

    public static void reportDeprecatedScanProperty(Gradle gradle, MessageLogger feedbackReporter) {
        Map<String, String> sysPropsArgs = gradle.getStartParameter().getSystemPropertiesArgs();
        if (sysPropsArgs.containsKey(scanProperty)) {
            String sysPropValue = sysPropsArgs.get(scanProperty);
            // The value 'false', in any letter case, gets the '--no-scan' hint, and any other
            // value gets the '--scan' hint.
            if (sysPropValue.equalsIgnoreCase("false")) {
                feedbackReporter.warn("Using '-Dscan=false' for disabling the creation of build scans has been removed. Use Gradle command line option '--no-scan' instead.");
            } else {
                feedbackReporter.warn("Using '-Dscan' for creating build scans has been removed. Use Gradle command line option '--scan' instead.");
            }
        }
    }

}
