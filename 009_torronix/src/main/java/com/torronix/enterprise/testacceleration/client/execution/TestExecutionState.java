/*
 * Immutable snapshot of one test run as it moves through its stages, from the request and broker
 * connection through test plans, must-run tests, history, partitions, executor subscription,
 * progress tracking and executor queue. create fills only the request, the default executor config
 * and the broker source. Every later stage is added by a with-method that returns a new snapshot,
 * so callers must keep the returned value. The require accessors fail fast with
 * NullPointerException when a stage is read before it was set, which fixes the order in which
 * stages must be filled.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionSource;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorDefaults;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.Partition;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.launcher.TestLauncher;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.function.UnaryOperator;

import org.immutables.value.Value;

@Value.Immutable(copy = false)
public abstract class TestExecutionState {

    /**
     * Positional nulls are stages not reached yet; reading them through a require method before
     * the matching with-method throws.
     */
    public static TestExecutionState create(TestExecutionRequest request, BrokerConnectionSource brokerConnectionSource) {
        return ImmutableTestExecutionState.of(
                request,
                null, // testPlans
                null, // mustRunTests
                ExecutorDefaults.defaults(),
                null, // history
                null, // partitions
                null, // subscription
                null, // progressTracker
                null, // executorQueue
                brokerConnectionSource
        );
    }

    public abstract TestExecutionRequest getRequest();

    abstract TestPlans getTestPlans();

    abstract Set<TestId> getMustRunTests();

    abstract ExecutorDefaults getExecutorConfig();

    abstract ExecutionHistory getHistory();

    abstract List<Partition> getPartitions();

    abstract ExecutorSubscription getSubscription();

    abstract ProgressTracker getProgressTracker();

    abstract ExecutorQueue getExecutorQueue();

    public abstract BrokerConnectionSource getBrokerConnectionSource();

    TestPlans requireTestPlans() {
        return Objects.requireNonNull(getTestPlans());
    }

    /**
     * Builds the executor descriptor from the current snapshot; partitions or test plans must
     * already be set, because computeTestCount reads one of them.
     */
    ExecutorDescriptor buildExecutorDescriptor() {
        TestExecutionRequest request = getRequest();
        TestDistributionConfig testDistributionConfig = request.getTestDistributionConfig();
        ForkOptions forkOptions = request.getForkOptions();
        SortedSet<BuildRequirement> requirements = request.getBuildRequirements();
        // Without a broker connection no remote executors can be used, so the remote count is
        // forced to 0 whatever the config says; otherwise the configured value, possibly null, is
        // passed on.
        Integer remoteExecutors = getBrokerConnectionSource() == null ? Integer.valueOf(0) : testDistributionConfig.getRemoteExecutors();

        return ExecutorDescriptor.create(
                getExecutorConfig(),
                request.getRequestIdentifier(),
                computeTestCount(),
                testDistributionConfig.getLocalExecutors(),
                remoteExecutors,
                testDistributionConfig.getMaxRetries(),
                testDistributionConfig.getRetryDelay(),
                requirements,
                request.getWorkspaceOptions(),
                forkOptions,
                getBrokerConnectionSource()
        );
    }

    /**
     * Computes the test count for the executor descriptor.
     *
     * @return The number of partitions if they are set, otherwise the total test count of the test plans.
     */
    private int computeTestCount() {
        // Once partitions exist their count wins, e.g. 120 tests split into 8 partitions gives 8;
        // before partitioning, the plans' total test count, here 120, is used.
        if (getPartitions() != null) {
            return getPartitions().size();
        } else {
            return requireTestPlans().totalTestCount();
        }
    }

    /**
     * Like the other require methods, this turns a missing stage into an immediate
     * NullPointerException instead of a later null dereference.
     */
    ExecutionHistory requireHistory() {
        return Objects.requireNonNull(getHistory());
    }

    List<Partition> requirePartitions() {
        return Objects.requireNonNull(getPartitions());
    }

    ExecutorSubscription requireSubscription() {
        return Objects.requireNonNull(getSubscription());
    }

    ProgressTracker requireProgressTracker() {
        return Objects.requireNonNull(getProgressTracker());
    }

    ExecutorQueue requireExecutorQueue() {
        return Objects.requireNonNull(getExecutorQueue());
    }

    /**
     * True only when the JUnit Platform dry-run parameter is set to "true", in any letter case, in
     * the discovery configuration; a missing key counts as false.
     */
    public boolean isDryRun() {
        return Boolean.parseBoolean(
                getRequest().getDiscoverTestsCommand()
                        .getConfigurationParameters()
                        .getOrDefault("junit.platform.execution.dryRun.enabled", "false")
        );
    }

    TestExecutionState withRequest(TestExecutionRequest request) {
        return applyChange(builder -> builder.request(request));
    }

    TestExecutionState withPartitions(Iterable<? extends Partition> partitions) {
        return applyChange(builder -> builder.partitions(partitions));
    }

    TestExecutionState withHistory(ExecutionHistory historicalExecutionTimeRecord) {
        return applyChange(builder -> builder.history(historicalExecutionTimeRecord));
    }

    TestExecutionState withSubscription(ExecutorSubscription executorSubscription) {
        return applyChange(builder -> builder.subscription(executorSubscription));
    }

    TestExecutionState withProgressTracker(ProgressTracker progressTracker) {
        return applyChange(builder -> builder.progressTracker(progressTracker));
    }

    TestExecutionState withExecutorQueue(ExecutorQueue executorQueue) {
        return applyChange(builder -> builder.executorQueue(executorQueue));
    }

    TestExecutionState withTestPlans(TestPlans testPlans) {
        return applyChange(builder -> builder.testPlans(testPlans));
    }

    TestExecutionState withMustRunTests(Set<TestId> mustRunTests) {
        return applyChange(builder -> builder.mustRunTests(mustRunTests));
    }

    /**
     * An established session keeps the current executor config and returns this same instance;
     * otherwise the config is replaced by the defaults derived from the session.
     */
    TestExecutionState withSession(TestLauncher.Session session) {
        if (session.isEstablished()) {
            return this;
        }
        return applyChange(builder -> builder.executorConfig(ExecutorDefaults.forSession(session)));
    }

    /**
     * Every with-method goes through here: the builder starts from all current attributes, the
     * action overrides one, and build creates a new instance while this one stays unchanged.
     */
    private TestExecutionState applyChange(UnaryOperator<ImmutableTestExecutionState.Builder> action) {
        return action.apply(ImmutableTestExecutionState.builder().from(this)).build();
    }
}
