/*
 * Stand-in for the test distribution broker (a server that hands test partitions to remote agents;
 * the real one cannot be had). It answers the client's web sockets on the project's own WebSockets
 * (006): the debug echo endpoint, which sends back each message and answers pings with pongs, and
 * takes the input files the client uploads by HTTP PUT to the addresses it hands out, keeping
 * them in a folder.
 *
 * Options: --port=<port> (0 picks a free one) --dir=<folder for uploaded files>
 */
package com.torronix.stub.broker;

import com.torronix.ratpack.websocket.WebSocketClose;
import com.torronix.ratpack.websocket.WebSocketHandler;
import com.torronix.ratpack.websocket.WebSocketMessage;
import com.torronix.ratpack.websocket.WebSocketSession;
import com.torronix.ratpack.websocket.WebSockets;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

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
        Files.createDirectories(dir);
        return RatpackServer.start(server -> server
            .serverConfig(config -> config.port(port))
            .handlers(chain -> chain
                .get(BASE + "/debug/ws-echo", ctx -> WebSockets.handle(ctx, new Echo()))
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
                        ctx.getResponse().status(201).send();
                    });
                })));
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
