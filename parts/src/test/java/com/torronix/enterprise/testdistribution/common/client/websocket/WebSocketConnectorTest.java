/*
 * Connects to a BrokerStub over WebSocket through NettyWebSocketConnector and WebSocketConnector.
 * The first test opens frame channel ZERO once connected, waits for the stub's
 * AgentEstimationMessage, then closes the connection and waits for the disconnect callback. The
 * second test omits the subscription header so the stub refuses the handshake, and checks that
 * RetryingConnector reports the refusal as a failure with the server's status and body and makes
 * no failed-attempt callbacks.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.functional.Result;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.AgentEstimationMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.MessageRegistry;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.connection.NettyWebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.PingSettings;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;
import com.torronix.stub.broker.BrokerStub;

import java.net.URI;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WebSocketConnectorTest {

    /**
     * Sent as the X-Subscription-Id header by connector(); the estimate must come back tagged with
     * the same id.
     */
    private static final SubscriptionId SUBSCRIPTION = SubscriptionId.of("build-1:test");

    @TempDir
    Path dir;

    private RatpackServer broker;
    private NettyWebSocketConnector client;

    @BeforeEach
    void start() throws Exception {
        // Port 0 picks a free port, read back through getBindPort when URIs are built.
        broker = BrokerStub.start(0, dir);
        client = NettyWebSocketConnector.builder(UserAgent.of("test", "1.0"), List.of(), Clock.systemUTC()).build();
    }

    @AfterEach
    void stop() throws Exception {
        // The client is closed before the broker is stopped.
        client.close();
        broker.stop();
    }

    @Test
    void connectsToTheBrokerAndReceivesTheAgentEstimateOnItsChannel() throws Exception {
        CompletableFuture<AgentEstimationMessage> estimate = new CompletableFuture<>();
        CompletableFuture<Void> disconnected = new CompletableFuture<>();
        // Callbacks complete futures that the test thread waits on, since the connection reports
        // events through the listener rather than through the connect result.
        ClientListener listener = new ClientListener() {
            @Override
            public void onConnected(ConnectionInfo connection) {
                // The codec is passed as a supplier, so it is only looked up when the channel
                // needs it.
                WebSocketChannel<BrokerMessage> channel = connection.openChannel(MessageRegistry.ZERO, () -> MessageRegistry.frameCodec(ProtocolVersion.V2));
                channel.addListener(message -> {
                    if (message instanceof AgentEstimationMessage) {
                        estimate.complete((AgentEstimationMessage) message);
                        // Closing right after the estimate arrives is what lets the test wait for
                        // onDisconnected afterwards.
                        connection.close();
                    }
                });
            }

            @Override
            public void onDisconnected() {
                disconnected.complete(null);
            }

            @Override
            public void onError(Throwable cause) {
                // An error fails the estimate future, so the test ends with the cause instead of
                // waiting for the 20-second timeout.
                estimate.completeExceptionally(cause);
            }
        };

        // The connect future only reports how the handshake ended; messages arrive later through
        // the listener.
        ConnectResult result = connector("distribution-broker/ws").connect(listener).get(20, TimeUnit.SECONDS);

        assertEquals(ConnectResult.Status.SUCCESS, result.getStatus());
        AgentEstimationMessage message = estimate.get(20, TimeUnit.SECONDS);
        assertEquals(SUBSCRIPTION, message.getSubscriptionId());
        // The stub reports a single agent.
        assertEquals(1, message.getAgentCount());
        // Waiting here proves that closing from inside the message callback reaches
        // onDisconnected.
        disconnected.get(20, TimeUnit.SECONDS);
    }

    @Test
    void aRefusedHandshakeIsAFailureWithTheServersAnswerAndIsNotRetried() throws Exception {
        // The list is safe for concurrent use because the callback may run on connector threads.
        List<Integer> failedAttempts = new java.util.concurrent.CopyOnWriteArrayList<>();
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void onConnectionAttemptFailed(int attempt, Result<ClientConnection, Throwable> failure) {
                failedAttempts.add(attempt);
            }

            @Override
            public void onConnected(ConnectionInfo connection) {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onError(Throwable cause) {
            }
        };
        // Pings are disabled and the header consumer adds nothing, so the handshake goes out
        // without X-Subscription-Id.
        WebSocketConnector refused = new WebSocketConnector(client, PingSettings.disabled(), WebSocketLogger.create(Clock.systemUTC()),
            ConnectionOptions.of(URI.create("ws://localhost:" + broker.getBindPort() + "/distribution-broker/ws"), Duration.ofSeconds(10), headers -> { }));

        // Even wrapped in RetryingConnector, the refused handshake comes back as one FAILURE
        // result.
        ConnectResult result = new RetryingConnector(refused).connect(listener).get(20, TimeUnit.SECONDS);

        assertEquals(ConnectResult.Status.FAILURE, result.getStatus());
        assertEquals(400, result.getClientConnection().getStatusCode());
        assertEquals("X-Subscription-Id missing", result.getClientConnection().getBodyText());
        // An empty list shows that onConnectionAttemptFailed was never called, so no retry round
        // took place.
        assertEquals(List.of(), failedAttempts);
    }

    /**
     * Builds a connector to the given path with pings enabled and the subscription header added to
     * the handshake.
     */
    private Connector<ClientListener> connector(String path) {
        return new WebSocketConnector(client, PingSettings.of(Duration.ofSeconds(5), Duration.ofSeconds(10), 2), WebSocketLogger.create(Clock.systemUTC()),
            ConnectionOptions.of(URI.create("ws://localhost:" + broker.getBindPort() + "/" + path), Duration.ofSeconds(10), headers -> headers.accept("X-Subscription-Id", SUBSCRIPTION.getValue())));
    }
}
