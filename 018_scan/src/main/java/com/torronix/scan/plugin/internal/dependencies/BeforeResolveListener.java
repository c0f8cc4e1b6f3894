/*
 * Hooked by ConfigurationListener before a configuration resolves. If the sink is still open, it
 * assigns an id for the project-and-configuration key, takes the current time, and submits an
 * emitter for the started event.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.plugin.internal.capture.time.EventTime;

import org.gradle.api.Action;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ResolvableDependencies;

final class BeforeResolveListener implements Action<ResolvableDependencies> {

    final ConfigurationListener parent;
    /**
     * Read by ConfigurationResolutionStartedEmitter when it runs, together with parent.project.
     */
    final Configuration configuration;

    BeforeResolveListener(ConfigurationListener parent, Configuration configuration) {
        this.parent = parent;
        this.configuration = configuration;
    }

    @Override
    public final void execute(ResolvableDependencies resolvableDependencies) {
        if (!parent.sink.isClosed()) {
            ConfigurationKey key = ConfigurationKey.of(parent.project, configuration);
            // The id assigned here stays in the shared mapper until AfterResolveListener removes
            // it, which lets the started and finished events share one id.
            Long configurationId = parent.interner.assign(key);
            EventTime time = parent.sink.getClock().issueNow();
            ConfigurationResolutionStartedEmitter action = new ConfigurationResolutionStartedEmitter(this, time, configurationId);
            parent.sink.submit(action);
        }
    }

}
