/*
 * Wraps a task's TestDistributionConfiguration and resolves its properties to plain values. The
 * resolvers turn unset values into false or null, and getEnabled is read lazily through a
 * provider. finalizeValues freezes the properties that are read, so later reads see fixed values.
 */
package com.torronix.enterprise.gradleplugin.testdistribution.internal;

import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.test.ProcessedResourcesSpec;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;

import java.net.URI;
import java.util.Set;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.provider.Provider;

/**
 * A Test task's distribution settings as the configurer and the executer read them. Once
 * finalized, later changes to the task's testDistribution block are refused.
 */
public final class TestDistributionConfig {

    private final TestDistributionConfiguration configuration;
    private final Provider<Boolean> enabled;

    public TestDistributionConfig(TestDistributionConfiguration configuration, ProviderApi providerApi) {
        this.configuration = configuration;
        // The provider reads the property each time it is queried, so it follows changes made
        // until finalization. An unset value counts as disabled.
        this.enabled = providerApi.provider(() -> configuration.getEnabled().getOrElse(false));
    }

    public Provider<Boolean> getEnabled() {
        return enabled;
    }

    /**
     * Only these six properties are frozen. The processedResources container is not among them and
     * stays open to change.
     */
    public void finalizeValues() {
        configuration.getEnabled().finalizeValue();
        configuration.getMaxLocalExecutors().finalizeValue();
        configuration.getMaxRemoteExecutors().finalizeValue();
        configuration.getRequirements().finalizeValue();
        configuration.getServer().finalizeValue();
        configuration.getFallbackToRegularExecutionOnMissingPrerequisites().finalizeValue();
    }

    public boolean getFallbackToRegularExecutionOnMissingPrerequisitesResolved() {
        // An unset value means the build does not fall back to regular execution.
        return configuration.getFallbackToRegularExecutionOnMissingPrerequisites().getOrElse(false);
    }

    public NamedDomainObjectContainer<ProcessedResourcesSpec> getProcessedResources() {
        return configuration.getProcessedResources();
    }

    /**
     * Null: no limit.
     */
    public Integer getMaxLocalExecutorsResolved() {
        return configuration.getMaxLocalExecutors().getOrNull();
    }

    /**
     * Null: no limit.
     */
    public Integer getMaxRemoteExecutorsResolved() {
        return configuration.getMaxRemoteExecutors().getOrNull();
    }

    public Set<String> getRequirementsResolved() {
        // Unlike the other resolvers, this uses get() rather than getOrNull, so it never returns
        // null.
        return configuration.getRequirements().get();
    }

    /**
     * The block's own server, null when not set.
     */
    public URI getServerResolved() {
        return configuration.getServer().getOrNull();
    }
}
