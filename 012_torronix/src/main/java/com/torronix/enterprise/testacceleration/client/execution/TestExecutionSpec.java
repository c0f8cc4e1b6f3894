package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;

import java.util.Set;

/**
 * How a test task's tests run: distributed or not, retried in the same JVM or not, and what the
 * executors must meet.
 */
public final class TestExecutionSpec {

    private final DistributionSettings distributionSettings;
    private final RetryConfig retrySettings;
    private final Set<BuildRequirement> buildRequirements;

    public TestExecutionSpec(DistributionSettings distributionSettings, RetryConfig retrySettings, Set<BuildRequirement> buildRequirements) {
        this.distributionSettings = distributionSettings;
        this.retrySettings = retrySettings;
        this.buildRequirements = buildRequirements;
    }

    public DistributionSettings distributionSettings() {
        return distributionSettings;
    }

    public RetryConfig retrySettings() {
        return retrySettings;
    }

    public Set<BuildRequirement> buildRequirements() {
        return buildRequirements;
    }
}
