/*
 * Holds the check-in outcome in one of two shapes: supported carries the service supplier with a
 * null message, and unsupported carries Gradle's message with null state access. The private
 * constructor leaves these two factories as the only way to build one.
 */
package com.torronix.scan.plugin.internal.setup;

import com.torronix.scan.plugin.internal.service.PluginServiceSupplier;

/**
 * The outcome of checking in with Gradle: the plugin service, or why Gradle refused it.
 */
public final class PluginSetupResult {

    private final PluginServiceSupplier stateAccess;
    private final String unsupportedMessage;

    private PluginSetupResult(PluginServiceSupplier stateAccess, String unsupportedMessage) {
        this.stateAccess = stateAccess;
        this.unsupportedMessage = unsupportedMessage;
    }

    public static PluginSetupResult supported(PluginServiceSupplier service) {
        return new PluginSetupResult(service, null);
    }

    public static PluginSetupResult unsupported(String message) {
        return new PluginSetupResult(null, message);
    }

    public PluginServiceSupplier getStateAccess() {
        return stateAccess;
    }

    public String getUnsupportedMessage() {
        return unsupportedMessage;
    }
}
