package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.plugin.internal.service.PluginServiceSupplier;

/**
 * The state access of an active application: the build's state is read from the plugin service
 * that Gradle created at check-in; what the application itself set up (configuration, headers) is
 * at hand before, as the first of two applications checks in only when the second comes.
 */
final class StateAccessAdapter implements StateAccess {

    private final PluginServiceSupplier service;
    private final LazyConfiguration lazyConfiguration;
    private final UserSpecifiedHeadersResolver headers;
    private final BuildCacheState buildCache = new BuildCacheState(this);

    StateAccessAdapter(PluginServiceSupplier service, LazyConfiguration lazyConfiguration, UserSpecifiedHeadersResolver headers) {
        this.service = service;
        this.lazyConfiguration = lazyConfiguration;
        this.headers = headers;
    }

    @Override
    public BuildCacheState getBuildCache() {
        return buildCache;
    }

    @Override
    public BuildState getBuild() {
        return service.get().state;
    }

    /**
     * The first of two applications learns whether it was auto-applied only when the second one
     * checks in; until then it counts as applied by the build, as Gradle auto-applies the plugin
     * only to a build that applies none.
     */
    @Override
    public boolean isAutoApplied() {
        return service.isAvailable() && getBuild().autoApplied;
    }

    @Override
    public LazyConfiguration getLazyConfiguration() {
        return lazyConfiguration;
    }

    @Override
    public UserSpecifiedHeadersResolver getUserSpecifiedHeadersResolver() {
        return headers;
    }

    @Override
    public Integration getIntegration() {
        return BuildState.NO_INTEGRATION;
    }

    @Override
    public void projectsEvaluated() {
        getBuild().projectsEvaluated();
    }
}
