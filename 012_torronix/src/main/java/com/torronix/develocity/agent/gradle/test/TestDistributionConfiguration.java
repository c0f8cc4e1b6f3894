package com.torronix.develocity.agent.gradle.test;

import java.net.URI;

import org.gradle.api.Action;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.SetProperty;

/**
 * The testDistribution block of a Test task's "develocity" extension: whether the task's tests
 * run on remote agents through the broker, and on how many local and remote executors.
 */
public interface TestDistributionConfiguration {

    Property<Boolean> getEnabled();

    /**
     * No value: as many local executors as the build allows.
     */
    Property<Integer> getMaxLocalExecutors();

    /**
     * No value: as many remote executors as the broker gives.
     */
    Property<Integer> getMaxRemoteExecutors();

    /**
     * What an agent must offer to run the task's tests.
     */
    SetProperty<String> getRequirements();

    /**
     * The broker's server; no value: the develocity server.
     */
    Property<URI> getServer();

    /**
     * Run the tests as usual instead of failing when the task does not use JUnit Platform.
     */
    Property<Boolean> getFallbackToRegularExecutionOnMissingPrerequisites();

    /**
     * Files the tests read that are produced by other tasks, shipped with the test classes.
     */
    NamedDomainObjectContainer<ProcessedResourcesSpec> getProcessedResources();

    default void processedResources(Action<? super NamedDomainObjectContainer<ProcessedResourcesSpec>> action) {
        action.execute(getProcessedResources());
    }
}
