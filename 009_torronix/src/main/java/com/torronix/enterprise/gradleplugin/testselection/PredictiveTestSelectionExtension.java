package com.torronix.enterprise.gradleplugin.testselection;

import com.torronix.obfuscation.Keep;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.SetProperty;
import org.gradle.api.tasks.Internal;

/**
 * The {@code predictiveSelection} extension
 */
@Keep
public interface PredictiveTestSelectionExtension {

    /**
     * The name this extension is known by, the same one the doc comment above gives.
     */
    String NAME = "predictiveSelection";

    /**
     * Activate Predictive Test Selection
     */
    @Internal
    Property<Boolean> getEnabled();

    /**
     * Vital tests that always must run
     */
    @Internal
    MustRunCriteria getMustRun();

    /**
     * Vital tests that always must run configuration
     */
    void mustRun(Action<? super MustRunCriteria> action);

    /**
     * Provide a mode for Predictive Test Selection to run in.
     *
     * @see PredictiveTestSelectionMode
     */
    @Internal
    Property<PredictiveTestSelectionMode> getMode();

    /**
     * Configure which Predictive Test Selection profile to use
     */
    @Internal
    Property<PredictiveTestSelectionProfile> getProfile();

    /**
     * Configure fallback to regular test execution when the JUnit Platform support is missing
     */
    @Internal
    Property<Boolean> getFallbackToRegularExecutionOnMissingJUnitPlatform();

    /**
     * Tests matching either set are vital and run every time, whichever tests the selection picks.
     */
    @Keep
    interface MustRunCriteria {

        SetProperty<String> getIncludeClasses();

        /**
         * Names of annotation classes; a test carrying one of them counts as a must-run test.
         */
        SetProperty<String> getIncludeAnnotationClasses();

    }

}
