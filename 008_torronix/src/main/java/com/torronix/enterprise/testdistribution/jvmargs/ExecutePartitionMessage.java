/*
 * Carries a partition id and its execution request from client to agent, with one codec that
 * flattens the request into simple fields and rebuilds it on read. The encoder and decoder walk
 * the same sequence: partition id, test ids, retry selectors, filters, timeout, configuration
 * parameters, environment. Any change to one side must be mirrored on the other.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.Fields;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlanEntry;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestSelector;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

/**
 * The client asks an agent's open session to run a partition.
 */
public final class ExecutePartitionMessage implements BrokerOutboundMessage {

    public static final Codec<ExecutePartitionMessage> INSTANCE = Codec.of(ExecutePartitionMessage.class, (codecs, output, message) -> {
        ExecutionRequest request = message.request;
        output.writeVarInt(message.partitionId, true);
        Fields.writeStrings(output, request.getTestPlan().getTestIds().stream().map(TestIdentifier::getValue).collect(Collectors.toList()));
        Fields.writeStrings(output, request.getTestPlan().getRetrySelectors().stream().map(TestSelector::getValue).collect(Collectors.toList()));
        Fields.writeStrings(output, request.getTestFilters());
        // A missing timeout is sent as -1, which Kryo's signed varint keeps to one byte; a 90
        // second timeout goes out as 90000.
        output.writeVarLong(request.getTimeout() == null ? -1 : request.getTimeout().toMillis(), false);
        Fields.writeMap(output, request.getConfigurationParameters());
        Fields.writeMap(output, request.getEnvironment());
    }, (codecs, input) -> {
        int partitionId = input.readVarInt(true);
        // Ids and selectors are gathered into LinkedHashSets, which keep the order they were sent
        // in and drop repeated strings.
        TestPlanEntry testPlan = TestPlanEntry.validWithRetry(
            Fields.readStrings(input).stream().map(TestIdentifier::of).collect(Collectors.toCollection(LinkedHashSet::new)),
            Fields.readStrings(input).stream().map(TestSelector::of).collect(Collectors.toCollection(LinkedHashSet::new)));
        java.util.List<String> filters = Fields.readStrings(input);
        long timeout = input.readVarLong(false);
        // Any negative value reads back as a null timeout. The two readMap calls run in argument
        // order, left to right, so configuration parameters are read before the environment, as
        // they were written.
        return new ExecutePartitionMessage(partitionId, ExecutionRequest.create(testPlan, filters, timeout < 0 ? null : Duration.ofMillis(timeout),
            Fields.readMap(input), Fields.readMap(input)));
    });

    private final int partitionId;
    private final ExecutionRequest request;

    private ExecutePartitionMessage(int partitionId, ExecutionRequest request) {
        this.partitionId = partitionId;
        this.request = request;
    }

    public static ExecutePartitionMessage create(int partitionId, ExecutionRequest request) {
        return new ExecutePartitionMessage(partitionId, request);
    }

    public int getPartitionId() {
        return partitionId;
    }

    public ExecutionRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        // Shows only the partition id and the test ids, not the filters, selectors or the rest of
        // the request.
        return "ExecutePartitionMessage{" + partitionId + ", " + request.getTestPlan().getTestIds() + "}";
    }

}
