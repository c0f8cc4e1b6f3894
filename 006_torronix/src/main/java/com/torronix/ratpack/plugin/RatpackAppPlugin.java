package com.torronix.ratpack.plugin;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.Feature;

import java.util.Collections;
import java.util.Map;

import ratpack.server.ServerConfigBuilder;

/**
 * ServiceLoader-based mechanism to configure a Ratpack server.
 * Allows to participate in:
 * <ul>
 *     <li> configuring Ratpack server
 *     <li> configuring Guice Injector
 *     <li> naming services
 * </ul>
 *
 * Default implementations of methods are no-ops.
 */
@KeepName
public interface RatpackAppPlugin {
    default void configure(ServerConfigBuilder serverConfig) {}
    /**
     * Returns an empty module by default, so a plugin that only configures the server adds no
     * bindings.
     */
    default Module getModule() { return Modules.EMPTY_MODULE; }
    default Module getOverrideModule() { return Modules.EMPTY_MODULE; }
    /**
     * Maps feature types to service names; empty by default, so the plugin names no services.
     */
    default Map<Class<? extends Feature>, String> getServiceNames() {
        return Collections.emptyMap();
    }
}
