package com.torronix.develocity.agent.gradle.test;

import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionMode;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Internal;

/**
 * The predictiveTestSelection block of a Test task's "develocity" extension:
 * {@code test { develocity { predictiveTestSelection { enabled = true } } } }. The older
 * {@code predictiveSelection} extension has the same settings (one object serves both); its
 * must-run criteria and mode are the ones used here.
 */
public interface PredictiveTestSelectionConfiguration {

    /**
     * Activate Predictive Test Selection
     */
    @Internal
    Property<Boolean> getEnabled();

    /**
     * The mode Predictive Test Selection runs in.
     */
    @Internal
    Property<PredictiveTestSelectionMode> getMode();

    /**
     * Vital tests that always must run
     */
    @Internal
    PredictiveTestSelectionExtension.MustRunCriteria getMustRun();

    void mustRun(Action<? super PredictiveTestSelectionExtension.MustRunCriteria> action);

    /**
     * Whether the task runs its tests as usual when a prerequisite of the selection (the JUnit
     * Platform) is missing, instead of failing.
     */
    @Internal
    Property<Boolean> getFallbackToRegularExecutionOnMissingPrerequisites();
}
