/*
 * Measures round trips to a server's WebSocket echo endpoint. pingServer opens a client, connects
 * to the echo path with a PingListener, and blocks until the connect future and then the
 * listener's done future complete. Once connected, the listener starts a daemon thread that sends
 * numbered, timestamped binary pings at a fixed interval. It logs each echoed reply with its
 * elapsed milliseconds and completes the done future on close, or exceptionally on failure. All
 * output goes through the supplied logging consumer.
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryPolicy;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.ConnectionEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.HandshakeResponse;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.PingSettings;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.WebSocketClient;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.WebSocketConnection;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.WebSocketListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.impl.DefaultWebSocketClient;

import java.io.Serializable;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class WebSocketPinger {

    private final ClientInfo clientInfo;
    private final UserOptions userOptions;
    private final URI serverUri;
    private final Boolean allowUntrusted;
    private final Consumer<String> loggingConsumer;

    public WebSocketPinger(
        ClientInfo clientInfo,
        UserOptions userOptions,
        URI serverUri,
        Boolean allowUntrusted,
        Consumer<String> loggingConsumer
    ) {
        this.clientInfo = clientInfo;
        // Normalized once here because toEchoUri resolves a relative path against this URI.
        this.serverUri = normalizeUri(serverUri);
        this.userOptions = userOptions;
        this.allowUntrusted = allowUntrusted;
        this.loggingConsumer = loggingConsumer;
    }

    private static URI normalizeUri(URI serverUri) {
        if (serverUri.getPath() == null || serverUri.getPath().isEmpty()) {
            return URI.create(serverUri + "/");
        }
        return serverUri;

    }

    public void pingServer(Duration pingInterval, int pingCount) throws ExecutionException, InterruptedException {
        try (WebSocketClient connection = openConnection()) {
            // Shared with the listener, which completes it on close or failure. Composing it after
            // connect makes get() wait for the whole ping session, and a listener failure surfaces
            // here as ExecutionException.
            CompletableFuture<Void> closeFuture = new CompletableFuture<>();

            PingListener pingListener = new PingListener(closeFuture, pingInterval, pingCount, loggingConsumer);
            // Connection events are ignored, and the raw Function cast lets thenCompose return the
            // untyped closeFuture.
            connection.connect(
                    toEchoUri(serverUri),
                    pingListener,
                    PingSettings.disabled(),
                    RetryPolicy.create(Clock.systemUTC()),
                    (Consumer<ConnectionEvent> & Serializable) event -> {
                    })
                .thenCompose((Function) ((Function<Void, CompletionStage> & Serializable) v -> closeFuture))
                .get();
        }
    }

    private WebSocketClient openConnection() {
        // Builds a fresh client on each call, using a user agent from the client info and timeouts
        // from the user options; pingServer closes it via try-with-resources.
        return DefaultWebSocketClient.builder(UserAgent.of(clientInfo.name(), clientInfo.version()), userOptions.timeouts(), Clock.systemUTC())
            .allowUntrusted(allowUntrusted)
            .build();
    }

    private static URI toEchoUri(URI url) {
        return url.resolve("distribution-broker/debug/ws-echo");
    }


    private static class PingListener implements WebSocketListener {

        private final CompletableFuture<Void> doneFuture;
        private final Duration pingInterval;
        private final Integer pingCount;
        private final Consumer<String> loggingConsumer;
        /**
         * Set by onConnected and cleared by onClosed on callback threads, and read by the sender
         * thread; volatile makes the change visible so the send loop stops after a close.
         */
        private volatile boolean running;

        PingListener(CompletableFuture<Void> doneFuture, Duration pingInterval, int pingCount, Consumer<String> loggingConsumer) {
            this.doneFuture = doneFuture;
            this.pingInterval = pingInterval;
            this.pingCount = pingCount;
            this.loggingConsumer = loggingConsumer;
        }

        @Override
        public void onConnectFailed(Either<HandshakeResponse, Throwable> failure) {
            // The left side holds a handshake response with an unexpected status, and the right
            // side holds a thrown cause. Both fail the done future, so pingServer's get() throws.
            if (failure.isLeft()) {
                doneFuture.completeExceptionally(new RuntimeException("WebSocket connection failed with unexpected response status " + failure.getLeft().statusCode()));
            } else {
                doneFuture.completeExceptionally(failure.getRight());
            }
        }

        @Override
        public void onConnected(WebSocketConnection connection) {
            loggingConsumer.accept("WebSocket connection succeeded");

            running = true;
            // Sending on its own thread lets onConnected return at once instead of blocking
            // through all the sends and sleeps. Being a daemon thread, it does not keep the JVM
            // alive.
            Thread thread = new Thread((Runnable & Serializable) () -> sendPings(connection));
            thread.setDaemon(true);
            thread.start();
        }

        private void sendPings(WebSocketConnection connection) {
            try {
                // The loop ends after pingCount pings, once onClosed clears running, or when the
                // connection is no longer open. A pingCount of 0 sends nothing and closes
                // immediately.
                for (int i = 0; i < pingCount && running && connection.isOpen(); i++) {
                    int i1 = i;
                    // payload: ping number followed by the send timestamp
                    connection.send((WebSocketConnection.PayloadWriter & Serializable) stream -> {
                            // The 12 bytes hold a 4-byte int ping number followed by an 8-byte
                            // long of epoch millis, in ByteBuffer's default big-endian order.
                            // onMessage reads them back in the same order.
                            byte[] bs = new byte[12];
                            ByteBuffer buffer = ByteBuffer.wrap(bs);
                            buffer.putInt(i1);
                            buffer.putLong(System.currentTimeMillis());
                            stream.write(bs);
                        })
                        .thenRun((Runnable & Serializable) connection::flush)
                        .thenRun((Runnable & Serializable) () -> loggingConsumer.accept(String.format(">> Ping %5d", i1)))
                        .get();
                    // Because get() waits for send, flush and log before the sleep, pings go out
                    // one at a time, and their spacing is the interval plus the send time.
                    Thread.sleep(pingInterval.toMillis());
                }
                // doneFuture is completed only by onClosed or a failure, so pingServer keeps
                // waiting after this call until the close is reported.
                connection.close();
            } catch (InterruptedException | ExecutionException e) {
                // Either an interrupt or a send failure fails the done future, so pingServer's
                // get() throws.
                doneFuture.completeExceptionally(e);
            }
        }

        @Override
        public void onMessage(Supplier<ByteBuffer> content) {
            final ByteBuffer buffer = content.get();
            try {
                // Elapsed time is the current time minus the echoed send time. For example, sent
                // at 1000 and received at 1042 logs 42ms; both values come from this process's
                // clock.
                int i1 = buffer.getInt();
                long i2 = buffer.getLong();
                loggingConsumer.accept(String.format("<< Pong %5d %5dms", i1, System.currentTimeMillis() - i2));
            } catch (RuntimeException e) {
                loggingConsumer.accept(String.format("<< Pong payload = %s :: %s: %s", buffer, e.getClass().getSimpleName(), e.getMessage()));
            }
        }

        @Override
        public void onClosing(int statusCode, String reason) {
            loggingConsumer.accept("WebSocketClose with statusCode = " + statusCode + ", reason = " + reason);
        }

        @Override
        public void onClosed() {
            loggingConsumer.accept("WebSocket connection closed");

            running = false;
            // This is the normal end, and pingServer returns. If the future already failed,
            // complete has no effect.
            doneFuture.complete(null);
        }

        @Override
        public void onError(Throwable cause) {
            loggingConsumer.accept("WebSocket error: " + cause);

            // If the future has already completed, this has no effect.
            doneFuture.completeExceptionally(cause);
        }
    }

}
