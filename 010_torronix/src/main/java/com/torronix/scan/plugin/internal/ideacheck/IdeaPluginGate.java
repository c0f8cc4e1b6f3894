/*
 * Holds lookup tables of standard and custom event types keyed by simple class name, which the
 * compatibility checker uses to recognise requested names. Also checks the environment
 * configuration for the IDE plugin.
 */
package com.torronix.scan.plugin.internal.ideacheck;

import com.torronix.idea.events.IdeaEventType;
import com.torronix.idea.events.IdeaEventTypeDescriptor;
import com.torronix.scan.agent.serialization.scan.eventtype.EventClassKeyed;
import com.torronix.scan.agent.serialization.scan.eventtype.EventType;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public interface IdeaPluginGate {
    /**
     * Built once when the interface is initialised; two event types sharing a simple class name
     * would make Collectors.toMap throw an IllegalStateException.
     */
    Map<String, EventClassKeyed> eventTypesByName = Arrays.stream(EventType.values()).collect(Collectors.toMap(
        eventClassKeyed -> eventClassKeyed.eventClass().getSimpleName(),
        eventClassKeyed -> eventClassKeyed
    ));
    Map<String, IdeaEventTypeDescriptor> customEventTypesByName = Arrays.stream(IdeaEventType.values()).collect(Collectors.toMap(
        eventClassKeyed -> eventClassKeyed.eventClass().getSimpleName(),
        eventClassKeyed -> eventClassKeyed
    ));

    static CheckResult checkConfiguration(EnvConfiguration configuration, LoggingController loggingController) {
        // A plugin that is not applied is an expected case and is not logged, while a missing or
        // unparseable port is logged as a warning.
        if (!configuration.pluginApplied) {
            return CheckResult.unsupported("Develocity IDE Plugin" + " is not applied");
        } else if (configuration.port == null) {
            return CheckResult.unsupportedWithLogging("Develocity IDE Plugin" + " did not declare communication port", loggingController);
        } else {
            int port;
            try {
                // Only parseability is checked, e.g. "8080" yields supported(8080) while "80a"
                // yields the logged failure.
                port = Integer.parseInt(configuration.port);
            } catch (NumberFormatException e) {
                return CheckResult.unsupportedWithLogging("Develocity IDE Plugin" + " did declare a not-parseable port (" + configuration.port + ")", loggingController);
            }
            return CheckResult.supported(port);
        }
    }
}
