/*
 * Runs one loopback TCP session to the IDE plugin on its own single-thread executor. connect
 * starts a worker and blocks until the handshake outcome is known or the worker has ended. After
 * that the worker takes events from a bounded queue and writes them through a MessageChannel in
 * batches. sendEvent and close feed that queue from other threads, while the volatile closed flag
 * and the sendTask future show whether the worker is still running. close posts a shutdown marker,
 * waits for the worker, then shuts the executor down.
 */
package com.torronix.idea.comm.connection;

import com.torronix.enterprise.java.reference.Reference;
import com.torronix.enterprise.java.reference.References;
import com.torronix.enterprise.java.time.Durations;
import com.torronix.idea.comm.handshake.BuildAgentCheckInRequest;
import com.torronix.idea.comm.handshake.BuildAgentCheckInResponse;
import com.torronix.idea.comm.handshake.BuildAgentCompatibilityResponse;
import com.torronix.idea.comm.handshake.BuildInfo;
import com.torronix.idea.comm.handshake.CommunicationException;
import com.torronix.idea.comm.handshake.HandshakeStatus;
import com.torronix.idea.comm.handshake.ProtocolVersion;
import com.torronix.idea.events.SerializedEvent;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class IdeConnection implements Closeable {

    private static final String logTag = IdeConnection.class.getSimpleName();

    // Marker added to event queue to signal the termination of the sending thread.
    private static final Object SHUTDOWN_MARKER = new Object();

    /**
     * Applies only to opening the socket; the handshake reply has its own five-second read limit.
     */
    private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    private final CompatibilityChecker compatibilityChecker;
    private final Duration connectionTimeout;
    private final Connector connector;
    private final NamedThreadFactory threadFactory;

    // Single threaded messageChannel writer
    private final Reference<ExecutorService> executor = References.create();
    private final Reference<Future<?>> sendTask = References.create();
    /**
     * Capacity 1000, shared by any number of producer threads (sendEvent, close) and the single
     * worker that consumes it.
     */
    private final BlockingQueue<Object> pendingEvents = new ArrayBlockingQueue<>(1000);
    /**
     * Set by the worker once the handshake finishes; stays empty if the socket could not be opened
     * or the handshake threw.
     */
    public final Reference<HandshakeResult> handshakeResult = References.create();

    private final BuildInfo buildInfo;
    private final LoggingController logger;

    /**
     * Written by both the worker (in its finally block) and close, and read by sendEvent on other
     * threads, hence volatile.
     */
    private volatile boolean closed;

    /**
     * Package-private entry point that supplies the 30-second connect timeout and the plain socket
     * connector.
     */
    IdeConnection(BuildInfo buildInfo, LoggingController loggingController, CompatibilityChecker compatibilityChecker) {
        this(buildInfo, compatibilityChecker, loggingController, DEFAULT_TIMEOUT, Connector.DEFAULT_CONNECTOR);
    }

    private IdeConnection(
        BuildInfo buildInfo,
        CompatibilityChecker compatibilityChecker,
        LoggingController loggingController,
        Duration connectionTimeout,
        Connector connector
    ) {
        this.buildInfo = buildInfo;
        this.logger = loggingController;
        this.compatibilityChecker = compatibilityChecker;
        this.threadFactory = new NamedThreadFactory();

        this.connectionTimeout = connectionTimeout;
        this.connector = connector;
    }

    public void connect(int port) {
        // Always the loopback address, so only a plugin on the same machine can be reached.
        InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        startConnectionThread(socketAddress);
    }

    private void startConnectionThread(InetSocketAddress socketAddress) {
        // A new executor per connect call; the latch lets the caller continue only once the worker
        // has stored a handshake result or finished.
        executor.set(Executors.newSingleThreadExecutor(threadFactory));
        CountDownLatch latch = new CountDownLatch(1);
        sendTask.set(executor.get().submit(() -> runConnection(socketAddress, latch)));
        // An interrupt here is restored rather than thrown, so connect can return before the
        // handshake completes.
        awaitLatch(latch);
    }

    @SuppressFBWarnings(value = "SECUS", justification = "use of unencrypted socket is intentional")
    private void runConnection(InetSocketAddress address, CountDownLatch countDownLatch) {
        Socket socket = null;
        MessageChannel messageChannel = null;
        try {
            socket = connector.connect(address, connectionTimeout);
            int port = socket.getPort();
            logger.debug(withLogTag("Opened connection on port " + port));
            messageChannel = new MessageChannel(socket);

            HandshakeResult handshakeResult = performHandshake(messageChannel);
            this.handshakeResult.set(handshakeResult);
            // Released right after the result is stored, so a caller woken by the latch can
            // already read handshakeResult.
            countDownLatch.countDown();
            if (!handshakeResult.status.isOk()) {
                // Falls through to finally, which marks the connection closed, so later sendEvent
                // calls only log a warning.
                return;
            }

            List<Object> batch = new ArrayList<>();
            // Send queued events in batches
            for (boolean closing = false; !closing || !pendingEvents.isEmpty();) {
                try {
                    batch.add(pendingEvents.take()); // Block
                } catch (InterruptedException e) {
                    closing = true;
                }
                pendingEvents.drainTo(batch);
                if (!batch.isEmpty()) {
                    for (Object event : batch) {
                        // Events queued after the marker in the same batch are dropped; those
                        // before it have already been written.
                        if (event.equals(SHUTDOWN_MARKER)) { // Shutdown
                            return;
                        }
                        logger.debug(withLogTag("Writing " + event));
                        messageChannel.write(event);
                    }
                    batch.clear();
                }
            }
        } catch (SocketTimeoutException timeout) {
            logger.error(
                withLogTag(
                    "Failed to establish connection to Develocity IDE plugin within timeout of " + Durations.format(connectionTimeout)
                ),
                timeout
            );
        } catch (Throwable e) {
            logger.error(withLogTag("Could not send event to Develocity IDE plugin"), e);
        } finally {
            closed = true;
            closeQuietly(messageChannel);
            closeSocketQuietly(socket);
            countDownLatch.countDown();
        }
    }

    /**
     * Sends a check-in and reads the reply within 5 seconds. A compatibility verdict is written
     * back only if the check-in status is OK. For example, an OK reply that the checker rejects
     * leads to UNSUPPORTED being sent and returned.
     */
    private HandshakeResult performHandshake(MessageChannel messageHandler) throws IOException, CommunicationException {
        messageHandler.write(
            new BuildAgentCheckInRequest(ProtocolVersion.V1_0, EnumSet.allOf(ProtocolVersion.class), buildInfo)
        );

        BuildAgentCheckInResponse checkInResponse = messageHandler.read(BuildAgentCheckInResponse.class, Duration.ofSeconds(5));

        HandshakeStatus checkInStatus = checkInResponse.status;
        if (!checkInStatus.isOk()) {
            return HandshakeResult.rejectedWith(checkInStatus);
        }

        boolean compatible = compatibilityChecker.isCompatible(checkInResponse);
        HandshakeStatus compatibilityStatus = compatible ? HandshakeStatus.OK : HandshakeStatus.UNSUPPORTED;

        messageHandler.write(
            new BuildAgentCompatibilityResponse(ProtocolVersion.V1_0, compatibilityStatus)
        );

        if (compatibilityStatus.isOk()) {
            return HandshakeResult.acceptedWith(checkInResponse.eventTypesWishList, checkInResponse.customEventTypesWishList);
        } else {
            return HandshakeResult.rejectedWith(compatibilityStatus);
        }
    }

    public void sendEvent(SerializedEvent<? extends EventData> event) {
        // Each condition means no worker will read the queue: close has run or the worker ended,
        // connect was never called, or the task has already returned.
        if (closed || sendTask.isEmpty() || sendTask.get().isDone()) {
            logger.warn(withLogTag("Could not send event to Develocity IDE plugin, as connection is closed"));
        } else {
            enqueue(event);
        }
    }

    @Override
    public void close() {
        // Only the first close waits for the worker; later calls just repeat the executor
        // shutdown.
        if (!closed) {
            logger.debug(withLogTag("Closing connection"));
            closed = true;
            // Queued behind pending events, so those are written before the worker stops.
            enqueue(SHUTDOWN_MARKER);
            awaitSendCompletion();
        }
        shutdownExecutor();
    }

    private void enqueue(Object event) {
        // offer returns false at once when 1000 items are queued; an ordinary event is then
        // dropped with a warning instead of blocking the caller.
        while (!pendingEvents.offer(event)) {
            if (event != SHUTDOWN_MARKER) {
                logger.warn(withLogTag("Timeout exceeded to queue event"));
                return;
            }
            // The marker must reach the worker, so the oldest queued event gives way to it.
            pendingEvents.poll();
        }
    }

    private static void awaitLatch(CountDownLatch countDownLatch) {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void awaitSendCompletion() {
        if (sendTask.isPresent()) {
            try {
                // Blocks the closing thread until runConnection returns.
                sendTask.get().get();
            } catch (InterruptedException e) {
                logger.warn(withLogTag("Interrupted while trying to complete sending events to Develocity IDE plugin"));
                // Interrupting the worker makes its take throw, so it finishes writing what is
                // queued and exits.
                sendTask.get().cancel(true);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                logger.error(withLogTag("Could not send events to Develocity IDE plugin"), com.torronix.enterprise.java.exception.Exceptions.unwrap(e));
            }
        }
    }

    private void shutdownExecutor() {
        if (executor.isPresent()) {
            try {
                executor.get().shutdown();
                // Waits at most 5 seconds and ignores the result, so close returns even if the
                // worker is still running.
                executor.get().awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) { // ignored
            }
        }
    }

    private static void closeSocketQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) { // ignored
            }
        }
    }

    private static String withLogTag(String msg) {
        return logTag + ": " + msg;
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        private final ThreadGroup threadGroup;

        private NamedThreadFactory() {
            this.threadGroup = new ThreadGroup("develocity-idea-plugin");
        }

        @Override
        public Thread newThread(Runnable r) {
            // All threads from this factory share one name and the thread group created with it.
            return new Thread(threadGroup, r, "develocity-idea-plugin-");
        }
    }

    public interface Connector {
        /**
         * Opens an unencrypted socket. toIntExact throws ArithmeticException if the timeout in
         * milliseconds exceeds the int range.
         */
        Connector DEFAULT_CONNECTOR = (address, timeout) -> {
            Socket socket = new Socket();
            socket.connect(address, Math.toIntExact(timeout.toMillis()));
            return socket;
        };

        Socket connect(InetSocketAddress address, Duration timeout) throws IOException;
    }

    /**
     * Judges the check-in reply; returning false makes the handshake send and return UNSUPPORTED.
     */
    public interface CompatibilityChecker {
        boolean isCompatible(BuildAgentCheckInResponse serviceBuildInfo);
    }
}
