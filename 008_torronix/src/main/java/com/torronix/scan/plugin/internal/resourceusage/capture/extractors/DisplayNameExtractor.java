/*
 * Gives a display name only for processes named java or java.exe. The name is the value after
 * -jar, or else the first argument that is not an option.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.extractors;

import com.torronix.scan.plugin.internal.dep.oshi.software.os.OSProcess;
import com.torronix.scan.plugin.internal.events.dispatch.EventSink;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.time.clock.Clock;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Names a process for the reader where its executable name says little: a Java process by its
 * main class or jar.
 */
public final class DisplayNameExtractor {

    /**
     * Java options whose value is the next argument.
     */
    private static final Set<String> OPTIONS_WITH_VALUE = new HashSet<>(Arrays.asList("-cp", "-classpath", "--class-path", "-p", "--module-path", "--add-opens", "--add-exports", "--add-modules"));

    private DisplayNameExtractor() {
    }

    public static DisplayNameExtractor create(FeedbackReporter feedbackReporter, Clock clock, EventSink userDataCapturer) {
        return new DisplayNameExtractor();
    }

    public Optional<String> extract(OSProcess process) {
        String name = process.getName();
        if (name == null || !(name.equals("java") || name.equals("java.exe"))) {
            return Optional.empty();
        }
        List<String> arguments = process.getArguments();
        // The first argument is skipped.
        for (int i = 1; i < arguments.size(); i++) {
            String argument = arguments.get(i);
            // A -jar that is the last argument has no value, so it falls through to the checks
            // below and is treated as an option.
            if (argument.equals("-jar") && i + 1 < arguments.size()) {
                return Optional.of(arguments.get(i + 1));
            }
            if (OPTIONS_WITH_VALUE.contains(argument)) {
                // Steps over the option's value, so "java -cp lib.jar app.Main" gives app.Main
                // rather than lib.jar. Forms such as -Dk=v carry their own value and are passed
                // over as options.
                i++;
            } else if (!argument.startsWith("-")) {
                return Optional.of(argument);
            }
        }
        return Optional.empty();
    }
}
