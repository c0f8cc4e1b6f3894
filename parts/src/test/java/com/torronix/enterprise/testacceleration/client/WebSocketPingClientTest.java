/*
 * Checks WebSocketPingClient against a BrokerStub. Against a running stub it sends three pings at
 * 100 ms intervals, logs a pong for each and ends with a normal close. Against a port whose server
 * was stopped, its future fails with a ConnectException and an error line is logged first. Every
 * log line is collected through lines::add.
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.stub.broker.BrokerStub;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebSocketPingClientTest {

    private static final ClientInfo CLIENT = ClientInfo.of(BuildToolType.GRADLE, "develocity.debug.client", BuildAgentVersion.parse("3.18"));

    @TempDir
    Path dir;

    @Test
    void pingsTheBrokerEchoAndLogsEachPong() throws Exception {
        RatpackServer broker = BrokerStub.start(0, dir);
        try {
            List<String> lines = new CopyOnWriteArrayList<>();
            // connect takes the ping interval and the ping count and returns a future. Waiting on
            // it is bounded to 20 seconds.
            new WebSocketPingClient(CLIENT, UserOptions.of(Map.of()), URI.create("http://localhost:" + broker.getBindPort()), false, lines::add)
                .connect(Duration.ofMillis(100), 3).get(20, TimeUnit.SECONDS);

            assertEquals(3, lines.stream().filter(line -> line.startsWith(">> Ping")).count(), lines::toString);
            // A pong line has two numbers after << Pong, the second with ms, for example "<< Pong
            // 1  12ms".
            assertEquals(3, lines.stream().filter(line -> line.matches("<< Pong +\\d+ +\\d+ms")).count(), lines::toString);
            // Status 1000 is the normal closure code in the WebSocket standard, and it must be the
            // last line logged.
            assertTrue(lines.get(lines.size() - 1).startsWith("WebSocketClose with statusCode = 1000"), lines::toString);
        } finally {
            broker.stop();
        }
    }

    @Test
    void failsWhenNoBrokerAnswers() throws Exception {
        // The stub is started and then stopped to get a port where nothing is expected to listen
        // any more.
        RatpackServer broker = BrokerStub.start(0, dir);
        int port = broker.getBindPort();
        broker.stop();
        List<String> lines = new CopyOnWriteArrayList<>();

        ExecutionException e = assertThrows(ExecutionException.class, () ->
            new WebSocketPingClient(CLIENT, UserOptions.of(Map.of()), URI.create("http://localhost:" + port), false, lines::add)
                .connect(Duration.ofMillis(100), 3).get(20, TimeUnit.SECONDS));
        // The connection failure arrives as the cause of the future's ExecutionException.
        assertInstanceOf(java.net.ConnectException.class, e.getCause(), e::toString);
        // The first line logged is the error line.
        assertTrue(lines.get(0).startsWith("WebSocket Error cause = "), lines::toString);
    }
}
