/*
 * Measures WebSocket round-trip delay against the server's debug echo endpoint. connect builds an
 * HTTP client, sends a WebSocket upgrade to the echo URI and returns a future that the listener
 * completes when the socket closes or fails; once that future completes, both clients are stopped.
 * After connecting, the listener sends up to pingCount pings on its own thread, each stamped with
 * a sequence number and send time, and logs the delay it computes from each pong. All output goes
 * through the supplied string consumer.
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.g.UncheckedExceptions;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.client.HttpClient;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.api.RemoteEndpoint;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.api.Session;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.api.WebSocketListener;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.api.WebSocketPingPongListener;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.api.util.WSURI;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.client.WebSocketClient;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.client.WebSocketUpgradeRequest;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A debugging utility for determining the delay in a WebSocket ping request.
 */
public class WebSocketPingClient {
    private final ClientInfo clientInfo;
    private final UserOptions userOptions;
    private final URI serverUri;
    private final Boolean allowUntrusted;
    private final Consumer<String> loggingConsumer;
    private final BiConsumer<HttpClient, URI> httpClientConfigurer;

    public WebSocketPingClient(ClientInfo clientInfo, UserOptions userOptions, URI serverUri, Boolean allowUntrusted, Consumer<String> loggingConsumer) {
        // The public entry point uses a configurer that does nothing; the Serializable cast keeps
        // it serializable.
        this(clientInfo, userOptions, serverUri, allowUntrusted, loggingConsumer, (BiConsumer<HttpClient, URI> & Serializable) (client, uri) -> {});
    }

    private WebSocketPingClient(ClientInfo clientInfo, UserOptions userOptions, URI serverUri, Boolean allowUntrusted, Consumer<String> loggingConsumer, BiConsumer<HttpClient, URI> httpClientConfiguration) {
        this.clientInfo = clientInfo;
        this.userOptions = userOptions;
        this.serverUri = normalizeUri(serverUri);
        this.allowUntrusted = allowUntrusted;
        this.loggingConsumer = loggingConsumer;
        this.httpClientConfigurer = httpClientConfiguration;
    }

    // Appends a trailing slash when the URI has no path, so relative paths resolve against it.
    private static URI normalizeUri(URI serverUri) {
        return serverUri.getPath() == null || serverUri.getPath().isEmpty() ? URI.create(serverUri + "/") : serverUri;
    }

    /**
     * Each call creates its own HTTP and WebSocket clients, so repeated calls share no connection
     * state.
     */
    public CompletableFuture<Void> connect(Duration pingInterval, int pingCount) {
        HttpClient httpClient = HttpClientFactory.create(allowUntrusted, userOptions.getCredentials(), clientInfo);
        // Caps in milliseconds how long stopping the HTTP client may take when the chained
        // shutdown runs.
        httpClient.setStopTimeout(1000L);

        // Runs before the WebSocket client wraps the HTTP client, so its settings are in place for
        // the upgrade request.
        httpClientConfigurer.accept(httpClient, serverUri);

        WebSocketClient client = new WebSocketClient(httpClient);
        CompletableFuture<Void> doneFuture = new CompletableFuture<>();
        PingWebSocketListener listener = new PingWebSocketListener(doneFuture, pingInterval, pingCount, loggingConsumer);
        // The future from sendAsync is not kept; success and failure reach the caller only through
        // the listener callbacks completing doneFuture.
        new WebSocketUpgradeRequest(client, httpClient, toEchoUri(serverUri), listener)
            .sendAsync();

        // The caller gets the future returned by whenComplete, which finishes only after both
        // stops have been attempted and keeps doneFuture's result or failure; exceptions from
        // stopping are swallowed.
        return doneFuture.whenComplete((BiConsumer<Void, Throwable> & Serializable) (result, error) -> {
            try {
                client.stop();
                httpClient.stop();
            } catch (Exception ignored) {
                // failures while stopping the clients are ignored
            }
        });
    }

    private static URI toEchoUri(URI url) {
        try {
            // WSURI.toWebsocket maps http to ws and https to wss; the checked URISyntaxException
            // is rethrown unchecked.
            return WSURI.toWebsocket(url.resolve("distribution-broker/debug/ws-echo"));
        } catch (URISyntaxException e) {
            throw UncheckedExceptions.propagate(e);
        }
    }

    private static class PingWebSocketListener implements WebSocketListener, WebSocketPingPongListener {

        private final CompletableFuture<Void> doneFuture;
        private final Duration pingInterval;
        private final Integer pingCount;
        private final Consumer<String> loggingConsumer;

        /**
         * Set in onWebSocketConnect before the ping thread starts, so that thread sees these
         * values through the happens-before of Thread.start.
         */
        private Session session;
        private RemoteEndpoint remoteEndpoint;
        /**
         * Volatile because the close callback clears it while the ping thread reads it to stop
         * early.
         */
        private volatile boolean open;

        PingWebSocketListener(CompletableFuture<Void> doneFuture, Duration pingInterval, int pingCount, Consumer<String> loggingConsumer) {
            this.doneFuture = doneFuture;
            this.pingInterval = pingInterval;
            this.pingCount = pingCount;
            this.loggingConsumer = loggingConsumer;
        }

        private void sendPings() {
            // Stops after pingCount pings, or earlier once the socket is reported closed; with
            // pingCount 0 the session is closed right away.
            for (int i = 0; i < pingCount && open && remoteEndpoint != null; i++) {
                try {
                    // Payload: sequence number followed by the send timestamp
                    ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES + Long.BYTES);
                    buf.putInt(i);
                    buf.putLong(System.currentTimeMillis());
                    // The buffer holds 4 bytes for the int and 8 for the long; rewind moves the
                    // position back to 0, so sendPing sends all 12 bytes rather than none.
                    buf.rewind();

                    remoteEndpoint.sendPing(buf);

                    remoteEndpoint.flush();
                    loggingConsumer.accept(String.format(">> Ping %5d", i));
                    // Sleeps after every ping, including the last, so a run lasts about pingCount
                    // times the interval before the session is closed.
                    Thread.sleep(pingInterval.toMillis());
                } catch (IOException | InterruptedException e) {
                    throw UncheckedExceptions.propagate(e);
                }
            }
            // Closes the connection once pinging is done; session is null only if no connect
            // callback has run.
            if (session != null) {
                session.close();
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            loggingConsumer.accept("WebSocketClose with statusCode = " + statusCode + ", reason = " + reason);
            open = false;
            // Completing on a fresh thread keeps the client shutdown chained in connect, which
            // runs on the completing thread, off this callback thread.
            new Thread((Runnable & Serializable) () -> doneFuture.complete(null)).start();
        }

        @Override
        public void onWebSocketConnect(Session session) {
            this.session = session;
            this.remoteEndpoint = session.getRemote();
            open = true;
            // Pinging sleeps between sends, so it runs on its own thread instead of blocking the
            // connect callback.
            new Thread((Runnable & Serializable) this::sendPings).start();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            loggingConsumer.accept("WebSocket Error cause = " + cause);
            // Off the callback thread too, as in onWebSocketClose: on a failed connect this is the
            // client's selector thread, which the chained shutdown would wait for.
            new Thread((Runnable & Serializable) () -> doneFuture.completeExceptionally(cause)).start();
        }

        @Override
        public void onWebSocketPing(ByteBuffer payload) {
            // An empty payload is logged without the payload part.
            loggingConsumer.accept("Received Ping Request" + (payload.remaining() == 0 ? "" : " payload = " + payload));
        }

        @Override
        public void onWebSocketPong(ByteBuffer payload) {
            try {
                // Reads in the order sendPings wrote, the int sequence and then the long
                // timestamp; the delay is local time now minus the echoed send time, so ping 3
                // sent at 1000 and received at 1042 logs 3 and 42ms, each number padded to width
                // 5.
                int pingSequence = payload.getInt();
                long pingTimestamp = payload.getLong();
                loggingConsumer.accept(String.format("<< Pong %5d %5dms", pingSequence, System.currentTimeMillis() - pingTimestamp));
            } catch (RuntimeException e) {
                loggingConsumer.accept(String.format("<< Pong payload = %s :: %s: %s", payload, e.getClass().getSimpleName(), e.getMessage()));
            }
        }

        @Override
        public void onWebSocketText(String message) {
            loggingConsumer.accept("Received message = " + message);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {

        }
    }

}
