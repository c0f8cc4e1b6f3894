/*
 * Stand-in for the test distribution broker (a server that hands test partitions to remote agents;
 * the real one cannot be had). It answers the client's web sockets on the project's own WebSockets
 * (006): the debug echo endpoint, which sends back each message and answers pings with pongs, and
 * the build connection, whose frames carry a channel id and a message of the project's own
 * test distribution protocol (MessageRegistry's codecs, version 2). On a build connection it
 * tells the subscription named by the X-Subscription-Id header that it has one agent, starts an
 * executor for it on channel ONE and plays that agent (StubAgent). It takes the input files the
 * client uploads by HTTP PUT to the addresses it hands out, keeping them in a folder.
 *
 * Options: --port=<port> (0 picks a free one) --dir=<folder for uploaded files>
 */
package com.torronix.stub.broker;

import com.torronix.ratpack.websocket.WebSocketClose;
import com.torronix.ratpack.websocket.WebSocketHandler;
import com.torronix.ratpack.websocket.WebSocketMessage;
import com.torronix.ratpack.websocket.WebSocketSession;
import com.torronix.ratpack.websocket.WebSockets;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.AgentEstimationMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.frame.ExecutorStartMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.MessageRegistry;
import com.torronix.enterprise.testdistribution.common.protocol.ChannelId;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolRegistry;
import com.torronix.enterprise.testdistribution.common.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.WorkerRequestMessage;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import ratpack.server.RatpackServer;

public final class BrokerStub {

    public static final String BASE = "distribution-broker";

    private BrokerStub() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            String[] parts = arg.replaceFirst("^--", "").split("=", 2);
            options.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        RatpackServer server = start(Integer.parseInt(options.getOrDefault("port", "0")), Path.of(options.getOrDefault("dir", "broker-files")));
        System.out.println("Test distribution broker stand-in at http://localhost:" + server.getBindPort() + "/ keeping files in " + options.getOrDefault("dir", "broker-files"));
    }

    public static RatpackServer start(int port, Path dir) throws Exception {
        return start(port, dir, false, 0);
    }

    /**
     * As start(port, dir), a lost connection played: with dropFirst the first build connection is
     * closed once its agent sends a test's output; with refuseLater (not 0) the later build
     * connections are refused with that status.
     */
    public static RatpackServer start(int port, Path dir, boolean dropFirst, int refuseLater) throws Exception {
        Files.createDirectories(dir);
        StubAgent.Uploads uploads = new StubAgent.Uploads();
        AtomicInteger buildConnections = new AtomicInteger();
        return RatpackServer.start(server -> server
            .serverConfig(config -> config.port(port))
            .handlers(chain -> chain
                .get(BASE + "/debug/ws-echo", ctx -> WebSockets.handle(ctx, new Echo()))
                .get(BASE + "/ws", ctx -> {
                    String subscription = ctx.getRequest().getHeaders().get("X-Subscription-Id");
                    int earlier = subscription == null ? 0 : buildConnections.getAndIncrement();
                    if (subscription == null) {
                        ctx.getResponse().status(400).send("X-Subscription-Id missing");
                    } else if (earlier > 0 && refuseLater != 0) {
                        ctx.getResponse().status(refuseLater).send("reconnection refused");
                    } else {
                        WebSockets.handle(ctx, new BuildConnection(SubscriptionId.of(subscription), uploads, dir, dropFirst && earlier == 0));
                    }
                })
                .put(BASE + "/files/:name", ctx -> {
                    Path target = dir.resolve(ctx.getPathTokens().get("name")).normalize();
                    if (!target.getParent().equals(dir.normalize())) {
                        ctx.getResponse().status(400).send();
                        return;
                    }
                    ctx.getRequest().getBody(Long.MAX_VALUE).then(body -> {
                        try (InputStream in = body.getInputStream()) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                        uploads.arrived(target.getFileName().toString(), target);
                        ctx.getResponse().status(201).send();
                    });
                })));
    }

    /**
     * A build's connection: answers its subscription with the agent estimate on channel ZERO and
     * starts the executor of its one agent, whose messages go on channel ONE.
     */
    static final class BuildConnection implements WebSocketHandler<WebSocketSession> {

        private static final ProtocolRegistry PROTOCOL = ProtocolRegistry.forVersion(ProtocolVersion.V2);

        private final SubscriptionId subscription;
        private final StubAgent.Uploads uploads;
        private final Path dir;
        private final boolean dropAtOutput;
        private volatile StubAgent agent;

        BuildConnection(SubscriptionId subscription, StubAgent.Uploads uploads, Path dir, boolean dropAtOutput) {
            this.subscription = subscription;
            this.uploads = uploads;
            this.dir = dir;
            this.dropAtOutput = dropAtOutput;
        }

        @Override
        public WebSocketSession onOpen(WebSocketSession session) {
            agent = new StubAgent(subscription, uploads, dir,
                message -> send(session, MessageRegistry.ZERO, message),
                message -> {
                    sendToAgentChannel(session, StubAgent.envelope(message));
                    if (dropAtOutput && message instanceof WorkerRequestMessage) {
                        session.close();
                    }
                });
            send(session, MessageRegistry.ZERO, AgentEstimationMessage.of(subscription, 1));
            send(session, MessageRegistry.ZERO, ExecutorStartMessage.of(subscription, UUID.randomUUID().toString(), MessageRegistry.ONE, "broker stand-in agent"));
            sendToAgentChannel(session, WorkerReadyMessage.create());
            return session;
        }

        @Override
        public void onClose(WebSocketClose<WebSocketSession> event) {
            StubAgent current = agent;
            if (current != null) {
                current.stop();
            }
        }

        @Override
        public void onMessage(WebSocketMessage<WebSocketSession> message) {
            if (message.isText()) {
                return;
            }
            ByteBuf bytes = message.getBytes();
            byte[] data = new byte[bytes.readableBytes()];
            bytes.getBytes(bytes.readerIndex(), data);
            Input input = new Input(data);
            if (PROTOCOL.readChannelId(input).equals(MessageRegistry.ONE)) {
                agent.onMessage(MessageRegistry.artifactCodec(ProtocolVersion.V2).decode(input));
            }
        }

        private static void send(WebSocketSession session, ChannelId channel, BrokerMessage message) {
            Output output = new Output(256, -1);
            PROTOCOL.writeChannelId(channel, output);
            MessageRegistry.frameCodec(ProtocolVersion.V2).encode(message, output);
            session.sendBytes(Unpooled.wrappedBuffer(output.toBytes()));
        }

        private static void sendToAgentChannel(WebSocketSession session, com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.BrokerMessage message) {
            Output output = new Output(256, -1);
            PROTOCOL.writeChannelId(MessageRegistry.ONE, output);
            MessageRegistry.artifactCodec(ProtocolVersion.V2).encode(message, output);
            session.sendBytes(Unpooled.wrappedBuffer(output.toBytes()));
        }
    }

    /**
     * Sends each message back as it came, text as text and binary as binary.
     */
    static final class Echo implements WebSocketHandler<WebSocketSession> {
        @Override
        public WebSocketSession onOpen(WebSocketSession session) {
            return session;
        }

        @Override
        public void onClose(WebSocketClose<WebSocketSession> event) {
        }

        @Override
        public void onMessage(WebSocketMessage<WebSocketSession> message) {
            if (message.isText()) {
                message.getSession().send(message.getText());
            } else {
                message.getSession().sendBytes(message.getBytes().retain());
            }
        }
    }
}
