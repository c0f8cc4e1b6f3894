/*
 * Hooked by ConfigurationListener after a configuration resolves. Once the sink is closed it does
 * nothing. Otherwise it releases the configuration's id, takes the current time and the resolution
 * result, and submits an emitter that builds the finished event later.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.plugin.internal.capture.time.EventTime;

import org.gradle.api.Action;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ResolvableDependencies;
import org.gradle.api.artifacts.result.ResolutionResult;

final class AfterResolveListener implements Action<ResolvableDependencies> {

    final ConfigurationListener parent;
    private Configuration configuration;

    AfterResolveListener(ConfigurationListener parent, Configuration configuration) {
        this.parent = parent;
        this.configuration = configuration;
    }

    @Override
    public final void execute(ResolvableDependencies resolvableDependencies) {
        if (!parent.sink.isClosed()) {
            ConfigurationKey key = ConfigurationKey.of(parent.project, configuration);
            // Removing the id ends the pairing made by BeforeResolveListener, so a later
            // resolution of the same configuration gets its id from a new assign call. The removed
            // id is the one carried by this finished event.
            Long configurationId = parent.interner.remove(key);
            EventTime time = parent.sink.getClock().issueNow();
            // The result object is captured now; turning it into event data is left to the emitter
            // when the handler runs it.
            ResolutionResult resolutionResult = resolvableDependencies.getResolutionResult();
            ConfigurationResolutionFinishedEmitter action = new ConfigurationResolutionFinishedEmitter(this, resolutionResult, time, configurationId);
            parent.sink.submit(action);
        }
    }

}
