/*
 * Supplies and records per-test execution times through a broker over a WebSocket channel. Both
 * getTestTimes and recordTestTime first check that the context has a broker. They then tag their
 * message with a numeric id derived from the execution request: getExecutionTime caches that id
 * per request, and on a miss builds an ExecutionTimeKey whose description the shared id store
 * turns into a long. Lookups block up to the broker timeout while connecting and querying, and
 * fall back to empty times. Recording never waits and drops the sample when no connection is
 * ready.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnection;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionProvider;
import com.torronix.enterprise.testacceleration.client.request.RequestDetails;
import com.torronix.enterprise.testdistribution.broker.protocol.model.message.BooleanCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.model.message.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.message.IntCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.model.message.LongCodec;
import com.torronix.enterprise.testdistribution.broker.protocol.model.value.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.client.websocket.CommandQuery;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.scan.plugin.internal.ids.Describable;
import com.torronix.scan.plugin.internal.ids.Description;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BrokerExecutionTimeService implements HistoricalExecutionTimeService {

    private static final Logger LOG = LoggerFactory.getLogger(BrokerExecutionTimeService.class);

    /**
     * Shared by every instance; a LongCodec reply is matched to the IntCodec query that carries
     * the same value, so replies for other execution-time ids are not taken as the answer.
     */
    private final static CommandQuery<BrokerMessage, IntCodec, LongCodec> brokerRequester = new CommandQuery<>(LongCodec.class,
        (request, response) -> request.getValue() == response.getValue());

    /**
     * Caches the id per request so each distinct request goes to the id store once; entries are
     * never removed.
     */
    private final ConcurrentMap<ExecutionTimeRequest, Long> executionTimes = new ConcurrentHashMap<>();

    private final IdStore<ExecutionTimeKey> specCache = SpanIdGenerator.createIdStore();

    @Override
    public ExecutionTimes getTestTimes(ExecutionContext context,
                                       Set<TestIdentifier> testIds) {
        final Duration timeout = context.getOptions().getBrokerTimeout();
        // Without a broker, or when connecting fails or exceeds the timeout, the result is empty
        // times rather than an error.
        return context.hasBroker()
                ? connectWithin(context.getBrokerConnectionProvider(), timeout)
                .map(it -> requestTimes(context, testIds, it, timeout))
                .orElseGet(ExecutionTimes::empty)
                : ExecutionTimes.empty();
    }

    private ExecutionTimes requestTimes(ExecutionContext context,
                                        Set<TestIdentifier> testIds,
                                        WebSocketChannel<BrokerMessage> channel,
                                        Duration waitTimeout) {
        // The query carries the request's id and the raw string values of the tests; the same
        // timeout bounds the wait for the matching reply, and no reply yields empty times.
        IntCodec request = IntCodec.create(
                getExecutionTime(context.getRequest()),
                testIds.stream().map(TestIdentifier::getValue).collect(Collectors.toSet()));
        return brokerRequester.query(channel, request, waitTimeout)
                .map(it -> ExecutionTimes.from(it.getTimes()))
                .orElseGet(ExecutionTimes::empty);
    }

    @Override
    public void recordTestTime(ExecutionContext context, TestIdentifier testId, Duration duration) {
        if (!context.hasBroker()) {
            return;
        }
        try {
            // getNow(null) does not wait: unless the connect future has already completed, null
            // comes back and the sample is skipped; a future that failed or was cancelled throws
            // instead, which is caught below.
            WebSocketChannel<BrokerMessage> channel = connectAsync(context.getBrokerConnectionProvider()).getNow(null);
            if (channel == null) {
                LOG.debug("Not connected to broker; will not record test execution time for {}", testId);
            } else {
                // Sends a single message of id, test value and duration in whole milliseconds (a
                // 1.5 s run sends 1500) and expects no reply.
                channel.send(BooleanCodec.create(
                        getExecutionTime(context.getRequest()), testId.getValue(), duration.toMillis()
                ));
            }
        } catch (CancellationException | CompletionException e) {
            LOG.debug("Failed to connect to broker; will not record test execution time for {}", testId, e);
        }
    }

    private long getExecutionTime(ExecutionTimeRequest request) {
        // computeIfAbsent on ConcurrentHashMap runs loadExecutionTime at most once per absent key.
        return executionTimes.computeIfAbsent(request, this::loadExecutionTime);
    }

    private long loadExecutionTime(ExecutionTimeRequest request) {
        // Access to the id store is serialized by locking on it, since different requests may load
        // ids concurrently.
        synchronized (specCache) {
            return specCache.getOrCreateId(ExecutionTimeKey.fromRequest(request));
        }
    }

    private static Optional<WebSocketChannel<BrokerMessage>> connectWithin(BrokerConnectionProvider connectionSource,
                                                                           Duration waitTimeout) {
        try {
            // Blocks for at most waitTimeout; a timed-out, failed or cancelled connection is
            // logged at debug and becomes empty.
            return Optional.of(connectAsync(connectionSource).get(waitTimeout.toMillis(), TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack still see the interruption, then
            // falls through to empty.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.debug("Failed to connect to broker", e);
        }
        return Optional.empty();
    }

    private static CompletableFuture<WebSocketChannel<BrokerMessage>> connectAsync(BrokerConnectionProvider connectionSource) {
        return connectionSource.connect().thenApply(BrokerConnection::getChannel);
    }

    /**
     * Identity behind an execution-time id: the request's name, environment and test filters, with
     * describeTo defining what the id store sees.
     */
    @Value.Immutable
    interface ExecutionTimeKey extends Describable {

        static ExecutionTimeKey fromRequest(ExecutionTimeRequest request) {
            RequestDetails details = request.getRequestDetails();
            return ExecutionTimeKeys.create(details.getName(), details.getEnvironment(), request.getTestSpec().getTestFilters());
        }

        String getKeyName();

        SubscriptionId getEnvironment();

        TestFilters getTestFilters2();

        @Override
        default void describeTo(Description spec) {
            spec.add(getKeyName());
            spec.add(getEnvironment().getValue());
            spec.addAll(new ArrayList<>(new TreeSet<>(getTestFilters2().getIncludeEngines())));
            spec.addAll(new ArrayList<>(new TreeSet<>(getTestFilters2().getExcludeEngines())));
            spec.addAll(new ArrayList<>(new TreeSet<>(getTestFilters2().getIncludeTags())));
            spec.addAll(new ArrayList<>(new TreeSet<>(getTestFilters2().getExcludeTags())));
            spec.addAll(new ArrayList<>(new TreeSet<>(getTestFilters2().getGradleStyleIncludes())));
            spec.addAll(new ArrayList<>(new TreeSet<>(getTestFilters2().getGradleStyleExcludes())));
        }
    }

}
