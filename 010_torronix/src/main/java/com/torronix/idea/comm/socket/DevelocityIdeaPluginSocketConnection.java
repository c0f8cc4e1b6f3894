/*
 * Connects to a loopback port, runs a check-in handshake, and then streams queued events over the
 * socket from one background thread. start blocks the caller until the handshake result is stored
 * in checkInResult or the session has failed, using a latch that is counted down on either path.
 * sendEvent only enqueues; the worker drains the queue in batches, writes and flushes each batch,
 * and stops at the stop marker or, after an interrupt, once the queue is empty. close marks the
 * connection closed, enqueues the stop marker, waits for the worker task and then shuts down the
 * executor. The closed flag is volatile because both the worker and caller threads write it.
 */
package com.torronix.idea.comm.socket;

import com.torronix.enterprise.java.exception.Throwables;
import com.torronix.enterprise.java.holder.Holder;
import com.torronix.enterprise.java.holder.Holders;
import com.torronix.enterprise.java.time.Durations;
import com.torronix.idea.comm.handshake.BuildAgentCheckInRequest;
import com.torronix.idea.comm.handshake.BuildAgentCheckInResponse;
import com.torronix.idea.comm.handshake.BuildAgentCompatibilityResponse;
import com.torronix.idea.comm.handshake.BuildInfo;
import com.torronix.idea.comm.handshake.HandshakeException;
import com.torronix.idea.comm.handshake.HandshakeStatus;
import com.torronix.idea.comm.handshake.ProtocolVersion;
import com.torronix.idea.events.SerializedEvent;
import com.torronix.obfuscation.KeepName;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@KeepName
public final class DevelocityIdeaPluginSocketConnection implements Closeable {

    private static final String logTag = DevelocityIdeaPluginSocketConnection.class.getSimpleName();
    /**
     * Sentinel that close puts on the event queue; the worker returns as soon as it reaches it, so
     * anything after it in the same batch is not written.
     */
    private static final Object stopMarker = new Object();
    /**
     * Connection timeout used by the package-visible constructor.
     */
    private static final Duration defaultTimeout = Duration.ofSeconds(30);

    /**
     * Unbounded queue shared between sendEvent callers and the worker thread; it holds events and
     * the stop marker.
     */
    private final BlockingQueue<Object> eventQueue = new LinkedBlockingQueue<Object>();
    private final NamedThreadFactory threadFactory;
    private final Duration connectionTimeout;
    private final SocketConnector connector;

    private final Holder<ExecutorService> executor = Holders.create();

    /**
     * Future of the worker task; sendEvent checks that it is still running before queueing, and
     * close waits on it.
     */
    private final Holder<Future<?>> sendTask = Holders.create();

    /**
     * Written by the worker after the handshake, so it is readable once start returns unless
     * connecting failed before any handshake.
     */
    public final Holder<CheckInResult> checkInResult = Holders.create();
    private final BuildInfo buildInfo;
    private final LoggingController loggingController;
    private final CompatibilityChecker compatibilityChecker;
    /**
     * Set by the worker when the session ends for any reason and by close; after that, sendEvent
     * drops events with a warning.
     */
    private volatile boolean closed;
    public interface CompatibilityChecker {
        //return true if the build agent is compatible with plugin
        boolean isCompatible(BuildAgentCheckInResponse checkInResponse);
     }
    public interface SocketConnector {
        /**
         * Opens a plain socket with the timeout in milliseconds; Math.toIntExact throws
         * ArithmeticException if the duration exceeds Integer.MAX_VALUE milliseconds.
         */
        SocketConnector DEFAULT_CONNECTOR = (address, timeout) -> {
            Socket socket = new Socket();
          socket.connect(address, Math.toIntExact(timeout.toMillis()));
          return socket;
        };

        Socket connect(InetSocketAddress address, Duration timeout) throws IOException;
    }

      /**
       * Uses the 30-second default timeout and the plain socket connector; the private constructor
       * takes the checker before the logging controller.
       */
      DevelocityIdeaPluginSocketConnection(BuildInfo buildInfo,  LoggingController loggingController,
                                          CompatibilityChecker compatibilityChecker) 
    {
        this(buildInfo, compatibilityChecker, loggingController, defaultTimeout, SocketConnector.DEFAULT_CONNECTOR);
    }

    private DevelocityIdeaPluginSocketConnection(BuildInfo buildInfo, CompatibilityChecker compatibilityChecker,
                                                 LoggingController loggingController, Duration connectionTimeout,
                                                 SocketConnector connector) 
    {
        this.buildInfo = buildInfo;
        this.loggingController = loggingController;
        this.compatibilityChecker = compatibilityChecker;
        this.threadFactory = new NamedThreadFactory();
        this.connectionTimeout = connectionTimeout;
        this.connector = connector;
    }

    /**
     * Connects only to the loopback address, so the peer must listen on this machine.
     */
    public void start(int port) 
    {
        startSession(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private void startSession(final InetSocketAddress socketAddress) {
        // A single-thread executor means one worker owns the socket; no other thread reads or
        // writes it.
        executor.set(Executors.newSingleThreadExecutor(threadFactory));
        CountDownLatch latch = new CountDownLatch(1);
        sendTask.set(
            executor.get().submit(() -> runSession(socketAddress, latch))
        );
        // Blocks until the worker counts down, either after storing the handshake result or in its
        // finally block on failure; if this thread is interrupted it returns early with the
        // interrupt flag restored.
        awaitLatch(latch);
    }

    @SuppressFBWarnings(value = "SECUS", justification = "use of unencrypted socket is intentional")
    private void runSession(InetSocketAddress socketAddress, CountDownLatch countDownLatch)
    {
        Socket socket = null;
        MessageHandler messageHandler = null;
        try {
            // A SocketTimeoutException here is logged together with the timeout; any other failure
            // falls to the generic handler below.
            socket = connector.connect(socketAddress, connectionTimeout);
            int port = socket.getPort();
            loggingController.info(withLogTag("Opened connection on port " + port ));
            messageHandler = new MessageHandler(socket);
            CheckInResult checkInResult = performHandshake(messageHandler);
            this.checkInResult.set(checkInResult);
            // Releases start only after checkInResult is set, so the caller sees it; the second
            // countdown in finally does nothing because a latch of one stays at zero.
            countDownLatch.countDown();
            // On a rejected check-in the worker ends here, and the finally block closes the socket
            // and sets closed.
            if (!checkInResult.status.isAccepted()) {
                return;
            }
            List<Object> messages = new ArrayList<Object>();
            boolean noMoreToRead = false;
            // Runs until an interrupt has been seen and the queue is empty, so events queued
            // before an interrupt are still written.
            while (!noMoreToRead || !this.eventQueue.isEmpty()) {
                try {
                    // Blocks for at least one element; an interrupt, for example from cancel in
                    // awaitSendCompletion, switches to drain-only mode instead of ending the loop.
                    messages.add(eventQueue.take());
                } catch (InterruptedException e) {
                    noMoreToRead = true;
                }
                // there is no real drain variant that blocks until there are elements
                eventQueue.drainTo(messages);
                // The batch is empty only after an interrupt with nothing queued; the loop
                // condition then ends the session.
                if (messages.isEmpty()) 
                {
                    continue;
                }

                try {

                    for (Object message : messages)
                    {
                    // At the stop marker the worker returns at once, and the finally below still
                    // flushes what was sent before it.
                    if (message.equals(stopMarker)) 
                    {
                        return;
                    }
                    loggingController.info(withLogTag("Writing " + message));
                    messageHandler.send(message);
                    }
                    // Cleared only after the whole batch is sent; if send throws, the outer
                    // handler logs it and the session ends.
                    messages.clear();
                } finally {
                    // Flushes even when sending failed or the stop marker ended the batch early.
                    messageHandler.flush();
                }

            }
        } catch (SocketTimeoutException ex) {
            loggingController.error(
                withLogTag("Failed to establish connection to Develocity IDE plugin within timeout of " + Durations.format(connectionTimeout)), ex);
        } catch (Throwable throwable) {
            loggingController.error(withLogTag("Could not send event to Develocity IDE plugin"), throwable);
        } finally {
            // Any exit marks the connection closed, so sendEvent stops queueing to a worker that
            // has ended.
            closed = true;
            closeQuietly(messageHandler);
            closeSocketQuietly(socket);
            // Releases start when connecting or the handshake fails before the first countdown.
            countDownLatch.countDown();
        }
    }

    /**
     * Sends a check-in request offering every ProtocolVersion and waits up to 5 seconds for the
     * response. If the peer accepts, it replies with the checker's verdict, OK or UNSUPPORTED. The
     * peer's wish lists are returned only when both sides report OK.
     */
    private CheckInResult performHandshake(MessageHandler messageHandler)
        throws IOException, HandshakeException 
    {
        messageHandler.send(
            new BuildAgentCheckInRequest(ProtocolVersion.V1_0, EnumSet.allOf(ProtocolVersion.class), buildInfo));
        messageHandler.flush();
        BuildAgentCheckInResponse checkInResponse = messageHandler.receive(
            BuildAgentCheckInResponse.class, Duration.ofSeconds(5));
        HandshakeStatus status = checkInResponse.status;
        // When the peer rejects, no compatibility response is sent and the peer's status is
        // returned unchanged.
        if (!status.isAccepted()) {
            return CheckInResult.rejected(status);
        	}
        HandshakeStatus resultStatus =  compatibilityChecker.isCompatible( checkInResponse)? HandshakeStatus.OK : HandshakeStatus.UNSUPPORTED;;
        messageHandler.send(new BuildAgentCompatibilityResponse(ProtocolVersion.V1_0, resultStatus));
        messageHandler.flush();
        return resultStatus.isAccepted()
            ? CheckInResult.accepted(
            checkInResponse.eventTypesWishList, checkInResponse.customEventTypesWishList)
            : CheckInResult.rejected(resultStatus);
    }
    /**
     * Sends event to the Develocity IDE plugin.
     *
     * Fire and forget method, any failures will be logged.
     *
     * @param event Event to be serialized and sent over a socket
     */
    public void sendEvent(final SerializedEvent<? extends EventData> event) {
        // prevent sending events when the connection is already closed
        if (!closed && !sendTask.isEmpty() && !sendTask.get().isDone()) { //NOSONAR
            // The event is only queued here and the worker writes it later, so failures show up as
            // log entries rather than exceptions.
            enqueue(event);
        } else {
            loggingController.warn(withLogTag("Could not send event to Develocity IDE plugin, as connection is closed"));
        }
    }

    @Override
    public void close() {
        // Only the first close while the connection is open queues the stop marker and waits;
        // later calls, or a call after the worker has ended, go straight to shutting down the
        // executor.
        if (!closed) 
        {
            loggingController.info(withLogTag("Closing connection"));
            closed = true;
            // The worker writes everything queued before this marker and then returns.
            enqueue(stopMarker);
            awaitSendCompletion();
        }
        shutdownExecutor();
    }

    private void enqueue(Object event) 
    {
        if (!eventQueue.offer(event)) 
        {
            loggingController.warn(withLogTag("Timeout exceeded to queue event"));
        }
    }

    private static void awaitLatch(CountDownLatch countDownLatch) {
        try 
        {
            countDownLatch.await();
        } catch (InterruptedException e) 
        {
            Thread.currentThread().interrupt();
        }
    }

    private void awaitSendCompletion() {
        // Nothing to wait for if start was never called.
        if (sendTask.isPresent()) 
        {
            try {
                sendTask.get().get();
            } catch (InterruptedException e) {
                loggingController.warn(withLogTag("Interrupted while trying to complete sending events to Develocity IDE plugin"));
                // cancel(true) interrupts the worker, which then writes what is already queued up
                // to the stop marker and ends.
                sendTask.get().cancel(true);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                loggingController.error(withLogTag("Could not send events to Develocity IDE plugin"), Throwables.unwrap(e));
            }
        }
    }

    private void shutdownExecutor() 
    {
        if (executor.isPresent()) 
        {
            try 
            {
                executor.get().shutdown();
                // Waits at most 5 seconds and ignores the result, so close returns even if the
                // worker is still running.
                executor.get().awaitTermination(5L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Used for the message handler; an IOException on close is swallowed because the session is
     * already ending.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Ignore
            }
        }
    }

    private static void closeSocketQuietly(Socket socket) {
        if (socket != null) {
            try 
            {
                socket.close();
            } catch (IOException ignored) 
            {
            }
        }
    }

    /**
     * Gives worker threads a dedicated thread group and a fixed name.
     */
    private static final class NamedThreadFactory implements ThreadFactory {

        private final ThreadGroup threadGroup = new ThreadGroup("develocity-idea-plugin");

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(threadGroup, r, "develocity-idea-plugin-");
        }
    }

    /**
     * Prefixes each message with the class's simple name, e.g.
     * "DevelocityIdeaPluginSocketConnection: Closing connection".
     */
    private static String withLogTag(String msg) {
        return logTag + ": " + msg;
    }

}
