/*
 * Reports the outcome of a completed partition: the pass flag, the retry count, and the failed
 * tests a later retry may target, given both as test ids and as selectors. The codec writes the
 * flag, the count and the two string lists in that order, and the decoder reads them back the same
 * way.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A partition ran to its end: whether its tests passed, how often failed tests were retried in the same
 * JVM, and the failed tests (by id, or by selector) a retry may run again.
 */
public final class ExecutionResultMessage implements LauncherMessage {

    /**
     * Decoder arguments are evaluated left to right, which keeps the reads in write order, and the
     * LinkedHashSets keep the order sent and drop repeated strings. For passed=false, retries=2
     * and ids a and b, decoding gives the same flag, count 2 and the ordered set [a, b].
     */
    public static final Codec<ExecutionResultMessage> INSTANCE = Codec.of(ExecutionResultMessage.class, (codecs, output, message) -> {
        output.writeBoolean(message.passed);
        // The retry count is a varint optimized for positive values, so counts below 128 take a
        // single byte.
        output.writeVarInt(message.retries, true);
        Fields.writeStrings(output, message.failedRetryableTests.stream().map(TestIdentifier::getValue).collect(Collectors.toList()));
        Fields.writeStrings(output, message.retrySelectors.stream().map(TestSelector::getValue).collect(Collectors.toList()));
    }, (codecs, input) -> new ExecutionResultMessage(input.readBoolean(), input.readVarInt(true),
        Fields.readStrings(input).stream().map(TestIdentifier::of).collect(Collectors.toCollection(LinkedHashSet::new)),
        Fields.readStrings(input).stream().map(TestSelector::of).collect(Collectors.toCollection(LinkedHashSet::new))));

    private final boolean passed;
    private final int retries;
    private final Set<TestIdentifier> failedRetryableTests;
    private final Set<TestSelector> retrySelectors;

    private ExecutionResultMessage(boolean passed, int retries, Set<TestIdentifier> failedRetryableTests, Set<TestSelector> retrySelectors) {
        this.passed = passed;
        this.retries = retries;
        this.failedRetryableTests = failedRetryableTests;
        this.retrySelectors = retrySelectors;
    }

    public static ExecutionResultMessage create(boolean passed, int retries, Set<TestIdentifier> failedRetryableTests, Set<TestSelector> retrySelectors) {
        return new ExecutionResultMessage(passed, retries, failedRetryableTests, retrySelectors);
    }

    public boolean isPassed() {
        return passed;
    }

    public int getRetries() {
        return retries;
    }

    public Set<TestIdentifier> getFailedRetryableTests() {
        return failedRetryableTests;
    }

    public Set<TestSelector> getRetrySelectors() {
        return retrySelectors;
    }

    @Override
    public String toString() {
        // The retry selectors are left out of this text.
        return "ExecutionResultMessage{" + (passed ? "passed" : "failed") + ", retries=" + retries + ", " + failedRetryableTests + "}";
    }

}
