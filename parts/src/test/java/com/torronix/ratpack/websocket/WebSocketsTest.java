/*
 * Serves web socket routes from a test application and talks to them with the JDK HTTP client's
 * web socket support. A Client listener gathers text frames until an expected count is reached and
 * records the close status. Both are exposed as futures that the tests wait on for at most five
 * seconds. One route echoes messages and answers a request without an upgrade with 426; the other
 * broadcasts a fixed stream and then closes the connection.
 */
package com.torronix.ratpack.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torronix.ratpack.bootstrap.TestAppLauncher;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ratpack.handling.Chain;
import ratpack.server.RatpackServer;
import ratpack.stream.Streams;

/**
 * Web sockets served by an application started from an AppLauncher.
 */
class WebSocketsTest {

    @TempDir
    Path baseDir;

    @Test
    void answersMessagesOnAnOpenedConnectionAndRefusesPlainRequests() throws Exception {
        // The session function yields "echo" as the payload, so the message "hello" is answered
        // with "echo hello". The status and text set on the response are what a plain GET
        // receives.
        RatpackServer server = start(chain -> chain.get("echo", ctx -> WebSockets.open(ctx, session -> "echo")
            .subscribe(r -> r.withStatus(426).withText("upgrade required")
                .onMessage(m -> m.getSession().send(m.getPayload() + " " + m.getText())))));
        try {
            Client client = connect(server, "echo", 1);
            client.socket.sendText("hello", true);
            assertEquals(List.of("echo hello"), client.received.get(5, TimeUnit.SECONDS));

            HttpResponse<String> plain = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + server.getBindPort() + "/echo")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(426, plain.statusCode());
            assertEquals("upgrade required", plain.body());
        } finally {
            server.stop();
        }
    }

    @Test
    void broadcastsTextsToAConnectionAndClosesItWhenTheBroadcastEnds() throws Exception {
        // Streams.publish emits "one" and then "two" and completes, and the end of that stream is
        // what ends the connection.
        RatpackServer server = start(chain -> chain.get("news", ctx -> WebSockets.broadcastText(ctx, Streams.publish(List.of("one", "two")))));
        try {
            Client client = connect(server, "news", 2);
            assertEquals(List.of("one", "two"), client.received.get(5, TimeUnit.SECONDS));
            // 1000 is the web socket normal-closure status.
            assertEquals(1000, client.closedWith.get(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    private RatpackServer start(ratpack.func.Action<Chain> routes) throws Exception {
        return new TestAppLauncher("Sockets", baseDir, routes).start();
    }

    private static final class Client implements WebSocket.Listener {
        final int expected;
        final List<String> texts = new CopyOnWriteArrayList<>();
        final CompletableFuture<List<String>> received = new CompletableFuture<>();
        final CompletableFuture<Integer> closedWith = new CompletableFuture<>();
        WebSocket socket;

        Client(int expected) {
            this.expected = expected;
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            texts.add(data.toString());
            // The copy is taken when exactly the expected count arrives, so later frames do not
            // change the completed list. A partial frame, with last false, counts as its own
            // entry.
            if (texts.size() == expected) {
                received.complete(List.copyOf(texts));
            }
            // The listener receives nothing more until it requests more. Without this one-frame
            // request the second broadcast text would never arrive.
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            closedWith.complete(statusCode);
            return null;
        }
    }

    private static Client connect(RatpackServer server, String path, int expected) throws Exception {
        Client client = new Client(expected);
        client.socket = HttpClient.newHttpClient().newWebSocketBuilder()
            .buildAsync(URI.create("ws://localhost:" + server.getBindPort() + "/" + path), client)
            .get(5, TimeUnit.SECONDS);
        return client;
    }
}
