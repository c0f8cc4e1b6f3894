package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.plugin.internal.service.PluginServiceSupplier;

/**
 * The state access of an active application: everything is read from the plugin service that
 * Gradle created at check-in.
 */
final class StateAccessAdapter implements StateAccess {

    private final PluginServiceSupplier service;
    private final BuildCacheState buildCache = new BuildCacheState(this);

    StateAccessAdapter(PluginServiceSupplier service) {
        this.service = service;
    }

    @Override
    public BuildCacheState getBuildCache() {
        return buildCache;
    }

    @Override
    public BuildState getBuild() {
        return service.get().state;
    }

    @Override
    public boolean isAutoApplied() {
        return getBuild().autoApplied;
    }

    @Override
    public LazyConfiguration getLazyConfiguration() {
        return getBuild().lazyConfiguration;
    }

    @Override
    public UserSpecifiedHeadersResolver getUserSpecifiedHeadersResolver() {
        return getBuild().headers;
    }

    @Override
    public Integration getIntegration() {
        return getBuild().integration;
    }

    @Override
    public void projectsEvaluated() {
        getBuild().projectsEvaluated();
    }
}
