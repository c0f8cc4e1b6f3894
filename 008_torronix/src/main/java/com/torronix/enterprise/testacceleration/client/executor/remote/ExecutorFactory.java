/*
 * Holds the settings shared by every remote executor of the build, plus the listeners they report
 * to, and turns each broker start message into a RemoteExecutor. The same instance is passed to
 * every executor it creates as that executor's RemoteOptionsProvider. Through that interface the
 * executor reads the session options and launch spec from here rather than receiving its own
 * copies.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.agent.AgentSpec;
import com.torronix.enterprise.testacceleration.client.executor.ExecutionListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorCommunicator;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider.ExecutorProviderListener;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStartMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.MessageRegistry;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionInfo;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;

import java.time.Clock;
import java.util.UUID;

/**
 * Makes the remote executor of an agent the broker started for the build: its channel on the
 * connection is the one the start message names, its sessions are opened with the build's spec.
 */
final class ExecutorFactory implements RemoteOptionsProvider {

    /**
     * Returned both by getSpec and by launchOptions, so the two always give the same object.
     */
    private final ExecutorSpec spec;
    private final SessionOptions sessionOptions;
    private final Clock clock;
    private final Listener listener;
    private final ExecutorProviderListener providerListener;
    private final SerializedFailure.FailureFactory failureFactory;

    /**
     * What a remote executor reports to: its output files and its other events.
     */
    interface Listener extends ExecutorCommunicator, ExecutionListener {
    }

    /**
     * Stores its arguments without checking them; a null shows up only when an executor later uses
     * it.
     */
    ExecutorFactory(ExecutorSpec spec, SessionOptions sessionOptions, Clock clock, Listener listener,
                    ExecutorProviderListener providerListener, SerializedFailure.FailureFactory failureFactory) {
        this.spec = spec;
        this.sessionOptions = sessionOptions;
        this.clock = clock;
        this.listener = listener;
        this.providerListener = providerListener;
        this.failureFactory = failureFactory;
    }

    ExecutorSpec getSpec() {
        return spec;
    }

    @Override
    public SessionOptions sessionOptions() {
        return sessionOptions;
    }

    @Override
    public ExecutorSpec launchOptions() {
        return spec;
    }

    /**
     * The agent id is parsed with UUID.fromString before the channel is opened, because Java
     * evaluates arguments left to right. A malformed executor id therefore throws
     * IllegalArgumentException and no channel is opened for it. The channel's codec supplier
     * always gives the V2 artifact codec, whatever the start message says.
     */
    RemoteExecutor create(ConnectionInfo connection, ExecutorStartMessage startMessage, ExecutorRegistry registry, ExecutorScheduler scheduler) {
        return new RemoteExecutor(
            AgentSpec.of(UUID.fromString(startMessage.getExecutorId()), startMessage.getAgentName()),
            connection.openChannel(startMessage.getChannelId(), () -> MessageRegistry.artifactCodec(ProtocolVersion.V2)),
            this,
            clock,
            listener,
            providerListener,
            registry,
            scheduler,
            failureFactory);
    }

}
