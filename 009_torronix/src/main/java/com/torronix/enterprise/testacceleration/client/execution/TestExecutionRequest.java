/*
 * Immutable bundle of everything needed to dispatch one test run: the request identity, target,
 * discovery command, workspace and fork options, fork interval, retry setup, stack trace flag, and
 * the distribution and predictive selection configs. Variants are made by copying through the
 * generated builder, which leaves the original untouched. getBuildRequirements derives the
 * executor requirements from the config plus the fork JVM.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.WorkspaceOptions;
import com.torronix.enterprise.testacceleration.client.model.RequestIdentifier;
import com.torronix.enterprise.testacceleration.client.model.TestTarget;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;

import java.time.Duration;
import java.util.SortedSet;
import java.util.TreeSet;

import org.immutables.value.Value;

/**
 * The internal request model for dispatching a test execution.
 */
@Value.Immutable(copy = false)
public abstract class TestExecutionRequest {

    public static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(60);

    /**
     * Positional factory; every attribute is set here and nothing is defaulted.
     */
    public static TestExecutionRequest create(
            RequestIdentifier requestIdentifier,
            TestTarget testTarget,
            DiscoverTestsCommand discoverTestsCommand,
            WorkspaceOptions workspaceOptions,
            ForkOptions forkOptions,
            Long forkEvery,
            RetryConfig retryConfig,
            boolean isCaptureTrimmedStackTraces,
            TestDistributionConfig testDistributionConfig,
            PredictiveTestSelectionConfig predictiveTestSelectionConfig) {
        return ImmutableTestExecutionRequest.of(
                requestIdentifier,
                testTarget,
                discoverTestsCommand,
                workspaceOptions,
                forkOptions,
                forkEvery,
                retryConfig,
                isCaptureTrimmedStackTraces,
                testDistributionConfig,
                predictiveTestSelectionConfig
        );
    }

    public abstract RequestIdentifier getRequestIdentifier();
    public abstract TestTarget getTestTarget();
    public abstract DiscoverTestsCommand getDiscoverTestsCommand();
    public abstract WorkspaceOptions getWorkspaceOptions();
    public abstract ForkOptions getForkOptions();

    public abstract Long getForkEvery();
    public abstract RetryConfig getRetryConfig();
    public abstract boolean isCaptureTrimmedStackTraces();

    public abstract TestDistributionConfig getTestDistributionConfig();
    public abstract PredictiveTestSelectionConfig getPredictiveTestSelectionConfig();

    /**
     * Copies every attribute with builder().from(this) and then overrides only the two option
     * objects; the copy = false setting means no generated with-methods exist for this.
     */
    public TestExecutionRequest withOptions(ForkOptions forkOptions, WorkspaceOptions workspaceOptions) {
        return ImmutableTestExecutionRequest.builder().from(this)
                .forkOptions(forkOptions)
                .workspaceOptions(workspaceOptions)
                .build();
    }

    /**
     * Variant with local executors set to 0 and the request identifier tagged "remote-only"; the
     * remote settings are left as they were.
     */
    TestExecutionRequest withRemoteOnly() {
        return ImmutableTestExecutionRequest.builder()
                .from(this)
                .testDistributionConfig(getTestDistributionConfig().modify(b ->
                        b.localExecutors(0)
                ))
                .requestIdentifier(getRequestIdentifier()
                        .modify(b -> b.tag("remote-only")))
                .build();
    }

    /**
     * Local counterpart: remote executors set to 0 and remote execution disabled, which makes the
     * partitioner count only local executors, and the identifier tagged "local-only".
     */
    TestExecutionRequest withLocalOnly() {
        return ImmutableTestExecutionRequest.builder()
                .from(this)
                .testDistributionConfig(getTestDistributionConfig().modify(b ->
                        b.remoteExecutors(0).remoteEnabled(false)
                ))
                .requestIdentifier(getRequestIdentifier()
                        .modify(b -> b.tag("local-only")))
                .build();
    }

    /**
     * Get build requirements, as a sorted set.
     * This also includes a requirement for the JVM version of the fork options.
     *
     * @return A sorted set of build requirements.
     */
    public SortedSet<BuildRequirement> getBuildRequirements() {
        // Copies into a new TreeSet so the config's own collection is not modified and the result
        // is ordered by BuildRequirement's natural order.
        SortedSet<BuildRequirement> requirements = new TreeSet<>(getTestDistributionConfig().getRequirements());
        // Adds the fork JVM's version as one more requirement; if an equal requirement is already
        // present, the set keeps a single entry.
        requirements.add(BuildRequirement.of(getForkOptions().getJvm().getVersion().getValue()));
        return requirements;
    }

}
