/*
 * Drives one remote test agent through a session lifecycle over a broker WebSocket channel: the
 * caller opens a session, runs partitions one at a time and closes the session, while incoming
 * broker messages complete the future of whichever step is pending. Each public step checks and
 * advances a State under the object lock, stores a pending holder (SessionOpening, TestExecution
 * or OutputSession) in a volatile field, sends an encoded message to the agent and returns that
 * holder's future; the channel thread reads the same fields to complete it. Once terminate runs, a
 * TerminalState is recorded, the pending future is settled by it, and later open, execute and
 * close calls get its fixed results. The class also relays output files, JVM output, agent
 * requests and JDWP debugger traffic.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.agent.AgentSpec;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.executor.ExecutionListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorCommunicator;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider.ExecutorProviderListener;
import com.torronix.enterprise.testacceleration.client.executor.OutputSession;
import com.torronix.enterprise.testacceleration.client.executor.RequestHandler;
import com.torronix.enterprise.testacceleration.client.executor.SessionOpening;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.event.AbortEventFactory;
import com.torronix.enterprise.testacceleration.client.executor.event.FileFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionFailure;
import com.torronix.enterprise.testacceleration.client.executor.event.TestExecutionResult;
import com.torronix.enterprise.testacceleration.client.model.TestExecution;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler.OutputResult;
import com.torronix.enterprise.testdistribution.agent.launcher.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.jdwp.JdwpConnection;
import com.torronix.enterprise.testdistribution.jdwp.JdwpProxy;
import com.torronix.enterprise.testdistribution.jdwp.JdwpProxyCallbacks;
import com.torronix.enterprise.testdistribution.jvmargs.CloseJdwpMessage;
import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutePartitionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpFailureMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;
import com.torronix.enterprise.testdistribution.jvmargs.JvmTerminationMessage;
import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionCloseFailedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenFailedMessage;
import com.torronix.enterprise.testdistribution.jvmargs.SessionOpenMessage;
import com.torronix.enterprise.testdistribution.jvmargs.StartJdwpProxyMessage;
import com.torronix.enterprise.testdistribution.agent.launcher.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerEnvelope;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.FileChunkMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.OutputFileRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.common.client.websocket.IncomingMessageListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.payload.PayloadCodec;
import com.torronix.enterprise.testdistribution.launcher.SessionListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionFailedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionResultMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FileRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputChannel;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure.FailureFactory;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Clock;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.gradle.internal.classpath.Instrumented;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public lifecycle methods are synchronized, while message handlers run unsynchronized on the
 * channel's thread and see shared state only through volatile fields. Each handler reads a field
 * into a local once, so a concurrent clear between its null check and its use cannot matter.
 */
@ThreadSafe
public class RemoteExecutor implements TestExecutor, IncomingMessageListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteExecutor.class);

    /**
     * Null marker handed to the session open and close handlers to mean success; both test their
     * failure argument against null, so a success reply carries no SerializedFailure.
     */
    private static final SerializedFailure NO_FAILURE = null;

    private final AgentDescriptor agentDescriptor;
    private final ExecutorCommunicator executorCommunicator;
    private final ExecutionListener executionListener;
    private final WebSocketChannel<BrokerMessage> agentChannel;
    private final ExecutorProviderListener providerListener;
    private final ExecutorRegistry executorRegistry;
    private final ExecutorScheduler executorScheduler;
    /**
     * Rebuilds the agent's serialized failures as local throwables on every failure path,
     * including open, close, execution and JDWP errors.
     */
    private final FailureFactory failureFactory;
    private final RemoteOptionsProvider remoteOptionsProvider;
    /**
     * Source of every event timestamp, including the incomplete, cancelled or failed results
     * created during termination.
     */
    private final Clock clock;

    /**
     * Set once the agent reports JVM termination and never reset; terminate passes it to
     * TerminalState.release as the shutdown flag when unsubscribing.
     */
    private volatile boolean aborted;

    /**
     * Written only through the synchronized transitionTo, but volatile so describeIneligibility
     * can read it without taking the lock.
     */
    private volatile State state = State.IDLE;

    /**
     * Set by openSession and cleared when closing completes; currentSessionId demands it be
     * non-null while output files are handled.
     */
    private volatile SessionId sessionId;
    private volatile SessionListener sessionListener;

    /**
     * Each holder is non-null only while its step is pending and is cleared by that step's
     * completion callback; message handlers treat null as nothing to complete and only log.
     */
    private volatile SessionOpening sessionOpening;
    private volatile TestExecution testExecution;
    private volatile OutputSession outputSession;

    /**
     * Null until the first terminate call; once set it is never replaced, and every public
     * lifecycle method then returns its result instead of contacting the agent.
     */
    @GuardedBy("this")
    private TerminalState terminalState;

    /**
     * Set by startJdwpProxy and cleared only when the proxy closes without error; jdwpConnection
     * is the future of the debugger link that forwarded JDWP packets wait on.
     */
    private volatile JdwpProxy jdwpProxy;
    private volatile CompletableFuture<JdwpConnection> jdwpConnection;

    /**
     * One object fills both the communicator and the execution listener roles, which the
     * intersection bound enforces. The executor adds itself as a channel listener as its last
     * step, so incoming messages can reach it from then on.
     */
    public <T extends ExecutorCommunicator & ExecutionListener> RemoteExecutor(
            AgentSpec agentDescriptor,
            WebSocketChannel<BrokerMessage> agentChannel,
            RemoteOptionsProvider remoteOptionsProvider,
            Clock clock,
            T executorListener,
            ExecutorProviderListener providerListener,
            ExecutorRegistry executorRegistry,
            ExecutorScheduler subscriptionCommunicator,
            FailureFactory throwableFactory) {
        // The AgentSpec is converted to a descriptor once; agentId, display names and every
        // published event use this descriptor.
        this.agentDescriptor = AgentDescriptor.from(agentDescriptor);
        this.agentChannel = agentChannel;
        this.remoteOptionsProvider = remoteOptionsProvider;
        this.clock = clock;
        this.executorCommunicator = executorListener;
        this.executionListener = executorListener;
        this.providerListener = providerListener;
        this.executorRegistry = executorRegistry;
        this.executorScheduler = subscriptionCommunicator;
        this.failureFactory = throwableFactory;

        agentChannel.addListener(this);
    }

    UUID agentId() {
        return agentDescriptor.agentId();
    }

    /**
     * Reads the volatile state once so the check and the message agree; only IDLE yields empty,
     * e.g. SESSION_AVAILABLE yields "... its state is SESSION_AVAILABLE (but not IDLE)."
     */
    public Optional<String> describeIneligibility() {
        State state = this.state;
        if (state != State.IDLE) {
            return Optional.of(String.format("Remote test executor %s is not eligible for being enqueued as its state is %s (but not %s).", agentDescriptor.getDisplayName(), state.name(), State.IDLE.name()));
        } else {
            return Optional.empty();
        }
    }

    @Override
    public AgentDescriptor agentDescriptor() {
        return agentDescriptor;
    }

    /**
     * After termination the terminal state's result comes back without contacting the agent: false
     * when stopped, a failed future when failed, and a RejectedExecutionException thrown when
     * cancelled. Otherwise the executor must be IDLE, or expectState throws
     * RejectedExecutionException before any field changes.
     */
    @Override
    public synchronized CompletableFuture<Boolean> openSession(SessionId sessionId, SessionListener listener) {
        if (terminalState != null) {
            return terminalState.openResult();
        }

        expectState(State.IDLE);
        transitionTo(State.WAITING_FOR_SESSION_OPENING);

        this.sessionId = sessionId;
        this.sessionListener = listener;

        SessionOpening sessionOpening = SessionOpening.create(sessionId, listener);
        // Stored before the open message is sent, so an immediate reply on the channel thread
        // finds a holder to complete; a reply arriving with no holder is only logged.
        this.sessionOpening = sessionOpening;
        sendBrokerMessage(
                SessionOpenMessage.create(sessionId, remoteOptionsProvider.sessionOptions(), remoteOptionsProvider.launchOptions()));

        // This step runs on whichever thread completes the future: the channel thread for an agent
        // reply, or the thread calling terminate. If the future completes exceptionally, this step
        // moves to the failed state and the exception reaches the caller.
        return sessionOpening.completion()
                .whenComplete((sessionOpened, failure) -> {
                    // Clearing the holder first means any later duplicate open reply is logged and
                    // dropped.
                    this.sessionOpening = null;

                    // An exceptional completion (a failed open, a Failed termination or a
                    // cancellation) and a false value from Stopped all land in
                    // SESSION_OPENING_FAILED, from which closeSession is still allowed.
                    transitionTo(failure == null && sessionOpened ? State.SESSION_AVAILABLE : State.SESSION_OPENING_FAILED);
                });
    }

    /**
     * Requires SESSION_AVAILABLE, so at most one partition runs per session at a time. After
     * termination returns the terminal result: INCOMPLETE when stopped, a failed future when
     * failed, and a thrown RejectedExecutionException when cancelled.
     */
    @Override
    public synchronized CompletableFuture<ExecutionOutcome> execute(SessionId sessionId, TestPartition partition, ExecutorListener listener) {
        if (terminalState != null) {
            return terminalState.executeResult();
        }

        expectState(State.SESSION_AVAILABLE);
        transitionTo(State.WAITING_FOR_TEST_EXECUTION);

        TestExecution testExecution = TestExecution.create(sessionId, partition, agentDescriptor, listener);
        this.testExecution = testExecution;

        // The start event goes to the execution's own request handler before the partition message
        // is sent, so listeners see the start before any request or result the agent sends back.
        testExecution.requestHandler()
                .onEvent(PartitionStartEvent.create(
                        partition.getId(),
                        partition.getName(),
                        clock.instant(),
                        partition.getTestPlan().getTestPlan().getTestIds(),
                        partition.getRetryCount(),
                        partition.getOriginalId()));
        // Only the partition id and test plan are sent to the agent; name, retry count and
        // original id stay local in the start event.
        sendBrokerMessage(ExecutePartitionMessage.create(partition.getId(), partition.getTestPlan()));

        // Runs on the thread that completes the future: the channel thread for agent results or
        // the terminating thread. The result event is delivered, the holder cleared, and only an
        // ERROR status moves to TEST_EXECUTION_FAILED; any other status returns to
        // SESSION_AVAILABLE, ready for the next partition.
        return testExecution.completion()
                .thenCompose(result -> {
                    testExecution.requestHandler()
                            .onEvent(result);
                    this.testExecution = null;

                    transitionTo(result.outcome().status() != TestExecutionResult.OutcomeKind.Status.ERROR ? State.SESSION_AVAILABLE : State.TEST_EXECUTION_FAILED);

                    return ExecutionOutcome.from(result);
                });
    }

    /**
     * Allowed from SESSION_AVAILABLE and from each of the three failure states, so a session can
     * be closed after a failed open, a failed execution or an earlier failed close. The
     * OutputSession holder routes output file requests and chunks to the given handler until the
     * agent answers.
     */
    @Override
    public synchronized CompletableFuture<Boolean> closeSession(CoverageOutputHandler outputHandler) {
        if (terminalState != null) {
            return terminalState.closeResult();
        }
        expectStates(State.SESSION_AVAILABLE, State.SESSION_OPENING_FAILED, State.TEST_EXECUTION_FAILED, State.SESSION_CLOSING_FAILED);
        transitionTo(State.WAITING_FOR_SESSION_CLOSING);

        OutputSession outputSession = OutputSession.create(outputHandler);
        this.outputSession = outputSession;
        sendBrokerMessage(CloseSessionMessage.create());

        // On completion the JDWP proxy is closed and all session fields are cleared; true returns
        // to IDLE, ready for another openSession, while false moves to SESSION_CLOSING_FAILED,
        // from which closing may be tried again.
        return outputSession.completion()
                .thenCompose(result -> {
                    closeJdwpProxy();
                    this.sessionId = null;
                    this.sessionListener = null;
                    this.outputSession = null;

                    this.transitionTo(result ? State.IDLE : State.SESSION_CLOSING_FAILED);

                    return CompletableFuture.completedFuture(result);
                });
    }

    /**
     * The fields are cleared only if close succeeds; a close error goes to the provider listener
     * instead of being thrown, so callers such as terminate carry on with their remaining steps.
     */
    private void closeJdwpProxy() {
        JdwpProxy jdwpProxy = this.jdwpProxy;
        if (jdwpProxy != null) {
            try {
                jdwpProxy.close();
                this.jdwpProxy = null;
                this.jdwpConnection = null;
            } catch (Exception e) {
                reportFailure(new TestAccelerationException("Failed to close JDWP proxy", e));
            }
        }
    }

    /**
     * Stopping records a state that settles pending work with false or incomplete results and,
     * because Stopped.release does nothing, keeps the scheduler subscription.
     */
    synchronized void markStopped() {
        terminate(TerminalState.stopped());
    }

    @Override
    public boolean isStopped() {
        // True after any terminate call, whether from stop, cancel or terminateWith.
        return terminalState != null;
    }

    @Override
    public void stop() {
        markStopped();
    }

    /**
     * A pending open or close fails with the cause, a pending execution completes with a failed
     * result holding it, and later lifecycle calls return failed futures.
     */
    synchronized void terminateWith(Throwable cause) {
        terminate(TerminalState.failed(cause));
    }

    /**
     * Cancels a pending open or close and gives a pending execution a cancelled result. The
     * scheduler shutdown is not run here; it happens only when the caller invokes the returned
     * hook.
     */
    @Override
    public synchronized ShutdownHook cancel() {
        terminate(TerminalState.cancelled());

        return executorScheduler::shutdown;
    }

    @Override
    public boolean isAborted() {
        return this.aborted;
    }

    /**
     * Only the first terminal state is stored, yet every call still closes the proxy, removes the
     * channel listener, settles the future pending in the current state, unregisters the agent and
     * releases it.
     */
    private synchronized void terminate(TerminalState terminalState) {
        if (this.terminalState == null) {
            this.terminalState = terminalState;
        }

        closeJdwpProxy();

        agentChannel.removeListener(this);
        // Only the three waiting states hold a pending future; in the other states there is
        // nothing to settle. Settling a future runs the callback registered by the lifecycle
        // method, which moves the state on as usual.
        switch (state) {
            case WAITING_FOR_SESSION_OPENING:
                SessionOpening sessionOpening = this.sessionOpening;
                if (sessionOpening != null) {
                    terminalState.completeOpen(sessionOpening.completion());
                }
                break;
            case WAITING_FOR_TEST_EXECUTION:
                TestExecution testExecution = this.testExecution;
                if (testExecution != null) {
                    terminalState.completeExecution(testExecution.completion(), clock);
                }
                break;
            case WAITING_FOR_SESSION_CLOSING:
                OutputSession outputSession = this.outputSession;
                if (outputSession != null) {
                    terminalState.completeClose(outputSession.completion());
                }
                break;
            case IDLE:
                break;
            case SESSION_AVAILABLE:
                break;
            case SESSION_OPENING_FAILED:
                break;
            case TEST_EXECUTION_FAILED:
                break;
            case SESSION_CLOSING_FAILED:
                break;
        }

        // Unregisters by agent id, then release unsubscribes from the scheduler with aborted as
        // the shutdown flag, except under Stopped, whose release does nothing.
        executorRegistry.unregister(agentId());
        terminalState.release(executorScheduler, agentId(), aborted);
    }

    /**
     * Every outbound message is encoded by MessageCodec, wrapped as a payload and sent inside a
     * BrokerEnvelope; handleMessage reverses these steps for incoming envelopes.
     */
    private void sendBrokerMessage(BrokerOutboundMessage message) {
        agentChannel.send(BrokerEnvelope.of(PayloadCodec.wrap(MessageCodec.instance().encode(message))));
    }

    /**
     * Envelopes carry launcher messages and are decoded and dispatched; output file requests, file
     * chunks and worker readiness arrive as bare broker messages. Any other broker message type is
     * ignored without logging.
     */
    public void handleMessage(BrokerMessage message) {
        if (message instanceof BrokerEnvelope) {
            LauncherMessage launcherMessage = MessageCodec.instance().decode(((BrokerEnvelope) message).payload().data());
            handleLauncherMessage(launcherMessage);
        } else if (message instanceof OutputFileRequest) {
            handleOutputFileRequest((OutputFileRequest) message);
        } else if (message instanceof FileChunkMessage) {
            handleFileChunk((FileChunkMessage) message);
        } else if (message instanceof WorkerReadyMessage) {
            // The warning is logged only when the named system property is set, read through
            // Gradle's instrumented accessor; readiness is reported to the provider listener
            // either way.
            if (Instrumented.systemProperty("develocity.internal.testdistribution.logWorkerReadyMessage", "com.torronix.enterprise.testacceleration.client.executor.remote.m") != null) {
                LOGGER.warn("{} Build received WorkerReadyMessage for {}", Instant.now(), agentDescriptor);
            }
            providerListener.onExecutorReady(this);
        }
    }

    /**
     * Starts an output file during closing: if the handler returns a result, a FileStartedEvent
     * with that file and the size the agent announced is published, and a null result publishes
     * nothing. Without a pending close the request is logged and dropped.
     */
    @SuppressFBWarnings(value = "SECPTI", justification = "Reading path that we created on the build agent is intentional")
    private void handleOutputFileRequest(OutputFileRequest command) {
        OutputSession outputSession = this.outputSession;
        if (outputSession != null) {
            OutputResult result = outputSession.outputHandler().handle(command, currentSessionId());
            if (result != null) {
                executorCommunicator.publish(agentDescriptor, FileStartedEvent.create(clock.instant(), result.file(), command.fileSize()));
            }
        } else {
            LOGGER.warn("Could not process output file request because session is already completed: {}", command);
        }
    }

    /**
     * For a file sent in three chunks, each chunk goes to the handler, the first two publish
     * nothing, and the third publishes FileFinishedEvent with the size and checksum the handler
     * returns. Chunks arriving without a pending close are logged and dropped.
     */
    private void handleFileChunk(FileChunkMessage fileChunkMessage) {
        OutputSession outputSession = this.outputSession;
        if (outputSession != null) {
            OutputResult result = outputSession.outputHandler().handle(fileChunkMessage, currentSessionId());
            // only the last chunk of a file completes it
            if (result != null && fileChunkMessage.isLast()) {
                executorCommunicator.publish(agentDescriptor, FileFinishedEvent.create(clock.instant(), result.file(), result.size(), result.checksum()));
            }
        } else {
            LOGGER.warn("Could not process output file because session is already completed: {}", fileChunkMessage);
        }
    }

    /**
     * Dispatches by concrete type on the channel thread; an unknown type throws
     * IllegalArgumentException. Opened and open-failed replies share one handler, told apart by a
     * null or non-null failure, and the close replies do likewise.
     */
    private void handleLauncherMessage(LauncherMessage message) {
        if (message instanceof ExecutionResultMessage) {
            handleExecutionResult((ExecutionResultMessage) message);
        } else if (message instanceof ExecutionFailedMessage) {
            handleExecutionFailed((ExecutionFailedMessage) message);
        } else if (message instanceof FileRequestMessage) {
            handleFileRequest((FileRequestMessage) message);
        } else if (message instanceof TestRequestMessage) {
            handleTestRequest((TestRequestMessage) message);
        } else if (message instanceof WorkerRequestMessage) {
            handleWorkerRequest((WorkerRequestMessage) message);
        } else if (message instanceof JvmOutputMessage) {
            handleJvmOutput((JvmOutputMessage) message);
        } else if (message instanceof SessionOpenedMessage) {
            handleSessionOpenResult(NO_FAILURE);
        } else if (message instanceof SessionOpenFailedMessage) {
            handleSessionOpenResult(((SessionOpenFailedMessage) message).getFailure());
        } else if (message instanceof SessionClosedMessage) {
            handleSessionCloseResult(NO_FAILURE);
        } else if (message instanceof SessionCloseFailedMessage) {
            handleSessionCloseResult(((SessionCloseFailedMessage) message).getFailure());
        } else if (message instanceof JvmTerminationMessage) {
            // The flag is set before the abort event is sent, so any later terminate passes true
            // as the shutdown flag to release.
            this.aborted = true;
            executionListener.onEvent(AbortEventFactory.create(clock.instant(), agentDescriptor, ((JvmTerminationMessage) message).getReason()));
        } else if (message instanceof StartJdwpProxyMessage) {
            startJdwpProxy();
        } else if (message instanceof JdwpPacket) {
            forwardJdwpPacket((JdwpPacket) message);
        } else if (message instanceof CloseJdwpMessage) {
            closeJdwpProxy();
        } else if (message instanceof JdwpFailureMessage) {
            handleJdwpFailure((JdwpFailureMessage) message);
        } else {
            throw new IllegalArgumentException("Unknown message " + message);
        }
    }

    /**
     * The launch options must carry a JDWP argument, or an IllegalStateException is thrown on the
     * channel thread. Packets and close notices from the local debugger side are sent back to the
     * agent through the broker, and proxy errors go to the provider listener.
     */
    private void startJdwpProxy() {
        RemoteJvmArgs.JdwpArg jdwpArg = remoteOptionsProvider.launchOptions().getJvmArgs()
                .getJdwpArg()
                .orElseThrow(() -> new IllegalStateException());

        JdwpProxyCallbacks callbacks = new JdwpProxyCallbacks() {
            @Override
            public void onPacket(JdwpPacket message) {
                sendBrokerMessage(message);
            }

            @Override
            public void onClose() {
                sendBrokerMessage(CloseJdwpMessage.create());
            }

            @Override
            public void onFailure(Throwable cause) {
                reportFailure(cause);
            }
        };

        JdwpProxy proxy = new JdwpProxy(jdwpArg.toSocketAddress(), jdwpArg.getTimeout(), callbacks);
        this.jdwpProxy = proxy;

        // Both fields are set before the method returns, so forwardJdwpPacket can queue packets on
        // this future while it is still pending.
        CompletableFuture<JdwpConnection> jdwpConnection = awaitConnection(proxy, jdwpArg);
        this.jdwpConnection = jdwpConnection;
        // reportFailure ignores null, so a successful connection reports nothing, while a failure
        // is reported as the CompletionException wrapping the TestAccelerationException thrown in
        // awaitConnection.
        jdwpConnection.whenComplete((connection, failure) -> reportFailure(failure));
    }

    /**
     * The agent's serialized failure is rebuilt locally through the failure factory and reported
     * to the provider listener, not thrown.
     */
    private void handleJdwpFailure(JdwpFailureMessage message) {
        reportFailure(new TestAccelerationException("Error during remote debugging", message.getFailure()
                .convert(failureFactory)));
    }

    /**
     * In server mode the proxy listens locally and accepts one debugger connection; unless quiet,
     * a "Listening for transport ... at address ..." line is sent to the agent as standard output
     * first. In client mode the proxy connects out instead. In both modes any failure is rethrown
     * as a TestAccelerationException naming the address, which fails the returned future.
     */
    private CompletableFuture<JdwpConnection> awaitConnection(JdwpProxy jdwpProxy, RemoteJvmArgs.JdwpArg jdwpArg) {
        if (jdwpArg.isServer()) {
            return jdwpProxy.listen()
                    .thenCompose(listener -> {
                        if (!jdwpArg.isQuiet()) {
                            sendBrokerMessage(JvmOutputMessage.create(
                                    JvmOutputChannel.Channel.STD_OUT,
                                    String.format("Listening for transport %s at address: %s%n", jdwpArg.getTransport(), jdwpArg.getAddress())));
                        }
                        return listener.accept();
                    })
                    .handle((connection, failure) -> {
                        if (failure != null) {
                            throw new TestAccelerationException("Failed to listen for debugger at address: " + jdwpArg.getAddress(), failure);
                        }
                        return connection;
                    });
        } else {
            return jdwpProxy.connect()
                    .handle((connection, failure) -> {
                        if (failure != null) {
                            throw new TestAccelerationException("Failed to attach to debugger at address: " + jdwpArg.getAddress(), failure);
                        }
                        return connection;
                    });
        }
    }

    /**
     * When the connection is already established the packet is sent at once on this thread; while
     * it is pending, the packet is sent later by whichever thread completes it; if the connection
     * failed, thenAccept never runs and the packet is not sent.
     */
    private void forwardJdwpPacket(JdwpPacket message) {
        CompletableFuture<JdwpConnection> jdwpConnection = this.jdwpConnection;
        if (jdwpConnection == null) {
            reportFailure(new TestAccelerationException("Received JDWP proxy message but no connection was initiated"));
        } else {
            if (jdwpConnection.isDone() && !jdwpConnection.isCompletedExceptionally()) {
                jdwpConnection.join()
                        .sendJdwpPacket(message);
            } else {
                jdwpConnection.thenAccept(connection -> {
                    connection.sendJdwpPacket(message);
                });
            }
        }
    }

    /**
     * A failure completes the pending open exceptionally with a TestExecutionFailure built from
     * the agent's serialized failure, and success completes it with true. Duplicate or late
     * replies find no holder and are only logged.
     */
    private void handleSessionOpenResult(SerializedFailure failure) {
        SessionOpening sessionOpening = this.sessionOpening;
        if (sessionOpening != null) {
            if (failure != null) {
                LOGGER.warn("Could not open session on agent: {}", failure);
                sessionOpening.completion()
                        .completeExceptionally(TestExecutionFailure.from(agentDescriptor, failure, failureFactory));
            } else {
                sessionOpening.completion()
                        .complete(true);
            }
        } else {
            LOGGER.warn("Could not complete session-open request because it was already completed");
        }
    }

    /**
     * Builds a completed result from the agent's pass flag, retries, failed retryable tests and
     * retry selectors, stamped by the injected clock; complete has no effect if the future was
     * already settled, for example by terminate.
     */
    private void handleExecutionResult(ExecutionResultMessage message) {
        TestExecution testExecution = this.testExecution;
        if (testExecution != null) {
            TestExecutionResult result = TestExecutionResult.completed(
                    clock.instant(),
                    message.isPassed(),
                    message.getRetries(),
                    message.getFailedRetryableTests(),
                    message.getRetrySelectors());

            testExecution.completion().complete(result);
        } else {
            LOGGER.warn("Could not complete execution because it was already completed: {}", message);
        }
    }

    /**
     * Recoverable and non-recoverable failures differ only in the result factory used; execute
     * then maps the result's status to the next state, with only ERROR leading to
     * TEST_EXECUTION_FAILED.
     */
    private void handleExecutionFailed(ExecutionFailedMessage message) {
        TestExecution testExecution = this.testExecution;
        if (testExecution != null) {
            TestExecutionFailure failure = TestExecutionFailure.from(agentDescriptor, message.getFailure(), failureFactory);
            TestExecutionResult result = message.isRecoverableFailure()
                    ? TestExecutionResult.recoverableFailure(clock.instant(), failure)
                    : TestExecutionResult.failed(clock.instant(), failure);

            testExecution.completion()
                    .complete(result);
        } else {
            LOGGER.warn("Could not complete execution because it was already completed: {}", message);
        }
    }

    /**
     * JVM output is forwarded only while a session listener is set, from openSession until closing
     * completes; outside that window it is logged.
     */
    private void handleJvmOutput(JvmOutputMessage event) {
        SessionListener sessionListener = this.sessionListener;
        if (sessionListener != null) {
            sessionListener.onJvmOutput(event);
        } else {
            LOGGER.warn("Cannot report JVM output: {}", event);
        }
    }

    /**
     * Accepts null so it can take the failure argument of whenComplete directly, where null means
     * success.
     */
    private void reportFailure(Throwable failure) {
        if (failure != null) {
            providerListener.onFailure(failure);
        }
    }

    private void handleFileRequest(FileRequestMessage event) {
        forwardRequest(event, testExecutionListener -> testExecutionListener.handle(event));
    }

    private void handleWorkerRequest(WorkerRequestMessage event) {
        forwardRequest(event, testExecutionListener -> testExecutionListener.handle(event));
    }

    private void handleTestRequest(TestRequestMessage event) {
        forwardRequest(event, testExecutionListener -> testExecutionListener.handle(event));
    }

    /**
     * File, worker and test requests share this path: each goes to the running execution's request
     * handler, or is logged when no partition is running.
     */
    private <T extends RequestMessage> void forwardRequest(T event, Consumer<RequestHandler> whenRequestAvailable) {
        TestExecution testExecution = this.testExecution;
        if (testExecution != null) {
            whenRequestAvailable.accept(testExecution.requestHandler());
        } else {
            LOGGER.warn("Cannot report because test execution is not running: {}", event);
        }
    }

    /**
     * Mirrors handleSessionOpenResult for the close holder: a failure completes it exceptionally
     * with a TestExecutionFailure, success completes it with true, and a reply with no holder is
     * only logged.
     */
    private void handleSessionCloseResult(SerializedFailure failure) {
        OutputSession outputSession = this.outputSession;
        if (outputSession != null) {
            if (failure != null) {
                LOGGER.warn("Could not close session on agent: {}", failure);
                outputSession.completion()
                        .completeExceptionally(TestExecutionFailure.from(agentDescriptor, failure, failureFactory));
            } else {
                outputSession.completion()
                        .complete(true);
            }
        } else {
            LOGGER.warn("Could not complete session-close request because it was already completed");
        }
    }

    /**
     * Throws NullPointerException when no session id is set; only the output file handlers call
     * it.
     */
    private SessionId currentSessionId() {
        return Objects.requireNonNull(sessionId);
    }

    private synchronized void expectState(State expectedState) {
        expectStates(expectedState);
    }

    /**
     * Throws RejectedExecutionException listing the accepted states, e.g. closing from IDLE gives
     * "Unexpected state: current=IDLE, expected=[SESSION_AVAILABLE, SESSION_OPENING_FAILED,
     * TEST_EXECUTION_FAILED, SESSION_CLOSING_FAILED]".
     */
    private synchronized void expectStates(State... expectedStates) {
        List<State> acceptableStates = Arrays.stream(expectedStates).collect(Collectors.toList());
        if (!acceptableStates.contains(state)) {
            String errorMessage = String.format(
                    "Unexpected state: current=%s, expected=[%s]",
                    state,
                    acceptableStates.stream()
                            .map(Enum::name)
                            .collect(Collectors.joining(", ")));
            LOGGER.debug(errorMessage);
            throw new RejectedExecutionException(errorMessage);
        }
    }

    /**
     * Synchronized because completion callbacks call it from other threads; moving to the current
     * state changes nothing and logs nothing.
     */
    private synchronized void transitionTo(State newState) {
        if (newState != state) {
            LOGGER.trace("Transitioning from {} to {}", state, newState);
            state = newState;
        }
    }

    /**
     * The channel hands over untyped objects; anything that is not a BrokerMessage fails here with
     * ClassCastException.
     */
    @Override
    public void onIncomingMessage(Object message) {
        handleMessage((BrokerMessage) message);
    }

    /**
     * The normal cycle is IDLE, WAITING_FOR_SESSION_OPENING, SESSION_AVAILABLE, then
     * WAITING_FOR_TEST_EXECUTION and back for each partition, then WAITING_FOR_SESSION_CLOSING and
     * IDLE; each FAILED state records which step failed and still allows closing.
     */
    enum State {
        IDLE,

        WAITING_FOR_SESSION_OPENING,
        SESSION_AVAILABLE,
        SESSION_OPENING_FAILED,

        WAITING_FOR_TEST_EXECUTION,
        TEST_EXECUTION_FAILED,

        WAITING_FOR_SESSION_CLOSING,
        SESSION_CLOSING_FAILED
    }

    /**
     * Decides how a terminated executor settles the future pending at termination and what open,
     * execute and close return afterwards. Stopped and Cancelled are shared singletons, while
     * Failed carries its cause.
     */
    private static abstract class TerminalState {

        static TerminalState cancelled() {
            return Cancelled.INSTANCE;
        }

        static TerminalState stopped() {
            return Stopped.INSTANCE;
        }

        static TerminalState failed(Throwable error) {
            return new Failed(error);
        }

        /**
         * By default the agent is unsubscribed from the scheduler, with the executor's aborted
         * flag as the shutdown argument.
         */
        void release(ExecutorScheduler communicator, UUID agentId, boolean shutdown) {
            communicator.unsubscribe(agentId, shutdown);
        }

        abstract void completeOpen(CompletableFuture<Boolean> open);

        abstract void completeExecution(CompletableFuture<TestExecutionResult> result, Clock clock);

        abstract void completeClose(CompletableFuture<Boolean> close);

        abstract CompletableFuture<Boolean> openResult();

        abstract CompletableFuture<ExecutionOutcome> executeResult();

        abstract CompletableFuture<Boolean> closeResult();

        /**
         * Reports the executor as unavailable rather than failed: opening and closing yield false,
         * execution yields an incomplete result or INCOMPLETE outcome, and nothing is
         * unsubscribed.
         */
        private static final class Stopped extends TerminalState {

            static final TerminalState INSTANCE = new Stopped();

            @Override
            void release(ExecutorScheduler communicator, UUID agentId, boolean shutdown) {
            }

            @Override
            void completeOpen(CompletableFuture<Boolean> completion) {
                completion.complete(false);
            }

            @Override
            void completeExecution(CompletableFuture<TestExecutionResult> completion, Clock clock) {
                completion.complete(TestExecutionResult.incomplete(clock.instant()));
            }

            @Override
            void completeClose(CompletableFuture<Boolean> completion) {
                completion.complete(false);
            }

            @Override
            CompletableFuture<Boolean> openResult() {
                return CompletableFuture.completedFuture(false);
            }

            @Override
            CompletableFuture<ExecutionOutcome> executeResult() {
                return CompletableFuture.completedFuture(ExecutionOutcome.INCOMPLETE);
            }

            @Override
            CompletableFuture<Boolean> closeResult() {
                return CompletableFuture.completedFuture(false);
            }

        }

        /**
         * Pending open and close futures are cancelled, so their callers see a
         * CancellationException, while a pending execution completes normally with a cancelled
         * result. Later lifecycle calls throw RejectedExecutionException directly instead of
         * returning a future.
         */
        private static final class Cancelled extends TerminalState {

            static final TerminalState INSTANCE = new Cancelled();

            @Override
            void completeOpen(CompletableFuture<Boolean> completion) {
                completion.cancel(true);
            }

            @Override
            void completeExecution(CompletableFuture<TestExecutionResult> completion, Clock clock) {
                completion.complete(TestExecutionResult.cancelled(clock.instant()));
            }

            @Override
            void completeClose(CompletableFuture<Boolean> completion) {
                completion.cancel(true);
            }

            @Override
            CompletableFuture<Boolean> openResult() {
                throw new RejectedExecutionException();
            }

            @Override
            CompletableFuture<ExecutionOutcome> executeResult() {
                throw new RejectedExecutionException();
            }

            @Override
            CompletableFuture<Boolean> closeResult() {
                throw new RejectedExecutionException();
            }

        }

        /**
         * Each path surfaces the stored error: a pending open or close fails with it, a pending
         * execution completes with a failed result holding it, and later calls get futures already
         * failed with it.
         */
        private static final class Failed extends TerminalState {

            private final Throwable error;

            Failed(Throwable error) {
                this.error = error;
            }

            @Override
            void completeOpen(CompletableFuture<Boolean> completion) {
                completion.completeExceptionally(error);
            }

            @Override
            void completeExecution(CompletableFuture<TestExecutionResult> completion, Clock clock) {
                completion.complete(TestExecutionResult.failed(clock.instant(), error));
            }

            @Override
            void completeClose(CompletableFuture<Boolean> completion) {
                completion.completeExceptionally(error);
            }

            @Override
            CompletableFuture<Boolean> openResult() {
                return ThrowableUtils.failedFuture(error);
            }

            @Override
            CompletableFuture<ExecutionOutcome> executeResult() {
                return ThrowableUtils.failedFuture(error);
            }

            @Override
            CompletableFuture<Boolean> closeResult() {
                return ThrowableUtils.failedFuture(error);
            }

        }

    }

}
