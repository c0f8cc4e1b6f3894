/*
 * Stand-in for the Kubernetes API server of the cluster that the admin CLI works on (no cluster can
 * be had). It is fabric8's mock API server in CRUD mode (resources kept in memory), plus the pod exec
 * that mode lacks, answered as the Kubernetes exec protocol does (v4.channel.k8s.io over a web
 * socket): each message starts with its channel, 0 stdin, 1 stdout, 2 stderr, and on 3 the Status
 * with the exit code ends the exec; the v5 close signal (255, 0) ends stdin. The command runs on
 * this machine, as if in the pod, with PGHOST and PGPORT set to the PostgreSQL server of --db-url,
 * the database the pod holds.
 *
 * Options: --db-url=postgresql://<user>@<host>:<port>/<db> [--port=<port>] (0, the default, picks a
 * free one) [--namespace=<ns>] (default develocity: where it creates the database pod, labelled
 * app.kubernetes.io/component=database). Compiled by parts/ with its tests, whose classpath holds
 * the mock server.
 */
package com.torronix.stub.kubernetes;

import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.api.model.Status;
import io.fabric8.kubernetes.api.model.StatusBuilder;
import io.fabric8.kubernetes.client.server.mock.KubernetesCrudDispatcher;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;
import io.fabric8.kubernetes.client.utils.KubernetesSerialization;
import io.fabric8.mockwebserver.Context;
import io.fabric8.mockwebserver.MockWebServer;
import io.fabric8.mockwebserver.http.MockResponse;
import io.fabric8.mockwebserver.http.RecordedRequest;
import io.fabric8.mockwebserver.http.Response;
import io.fabric8.mockwebserver.http.WebSocket;
import io.fabric8.mockwebserver.http.WebSocketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class KubernetesApiStub extends KubernetesCrudDispatcher {

    private static final Pattern EXEC = Pattern.compile("/api/v1/namespaces/([^/]+)/pods/([^/?]+)/exec\\?(.*)");

    private final URI database;

    private KubernetesApiStub(URI database) {
        this.database = database;
    }

    /** Starts the stand-in on a loopback port (0 picks a free one), over plain HTTP. */
    public static KubernetesMockServer start(int port, URI database) {
        KubernetesMockServer server = new KubernetesMockServer(new Context(), new MockWebServer(), new HashMap<>(), new KubernetesApiStub(database), false);
        server.init(InetAddress.getLoopbackAddress(), port);
        return server;
    }

    public static void main(String[] args) {
        Map<String, String> options = Arrays.stream(args).map(a -> a.replaceFirst("^--", "").split("=", 2))
            .collect(Collectors.toMap(o -> o[0], o -> o.length > 1 ? o[1] : ""));
        KubernetesMockServer server = start(Integer.parseInt(options.getOrDefault("port", "0")), URI.create(options.get("db-url")));
        String namespace = options.getOrDefault("namespace", "develocity");
        server.createClient().pods().inNamespace(namespace).resource(new PodBuilder().withNewMetadata().withName("database-0")
            .addToLabels("app.kubernetes.io/component", "database").endMetadata()
            .withNewSpec().addNewContainer().withName("database").endContainer().endSpec().build()).create();
        System.out.println("Kubernetes API stand-in on " + server.url("/") + ", database pod " + namespace + "/database-0");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Matcher exec = EXEC.matcher(request.getPath());
        if (!exec.matches()) {
            return super.dispatch(request);
        }
        MockResponse pod = handleGet("/api/v1/namespaces/" + exec.group(1) + "/pods/" + exec.group(2));
        if (pod.code() != 200) {
            return pod;
        }
        List<String> command = Arrays.stream(exec.group(3).split("&")).filter(p -> p.startsWith("command="))
            .map(p -> URLDecoder.decode(p.substring("command=".length()), StandardCharsets.UTF_8)).collect(Collectors.toList());
        return new MockResponse().withWebSocketUpgrade(new Exec(command));
    }

    /** One exec: the command's process, joined to the web socket's channels. */
    private final class Exec extends WebSocketListener {

        private final List<String> command;
        private Process process;

        Exec(List<String> command) {
            this.command = command;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.environment().put("PGHOST", database.getHost());
            builder.environment().put("PGPORT", String.valueOf(database.getPort() == -1 ? 5432 : database.getPort()));
            try {
                process = builder.start();
            } catch (IOException e) {
                end(webSocket, new StatusBuilder().withStatus("Failure").withReason("InternalError").withMessage(e.getMessage()).build());
                return;
            }
            Thread out = pump(process.getInputStream(), 1, webSocket);
            Thread err = pump(process.getErrorStream(), 2, webSocket);
            new Thread(() -> {
                try {
                    int exitCode = process.waitFor();
                    out.join();
                    err.join();
                    end(webSocket, exitCode == 0 ? new StatusBuilder().withStatus("Success").build()
                        : new StatusBuilder().withStatus("Failure").withReason("NonZeroExitCode")
                            .withMessage("command terminated with non-zero exit code: exit status " + exitCode)
                            .withNewDetails().addNewCause().withReason("ExitCode").withMessage(String.valueOf(exitCode)).endCause().endDetails().build());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }).start();
        }

        @Override
        public void onMessage(WebSocket webSocket, byte[] message) {
            try {
                OutputStream stdin = process.getOutputStream();
                if (message.length > 0 && message[0] == 0) {
                    stdin.write(message, 1, message.length - 1);
                    stdin.flush();
                } else if (message.length > 1 && message[0] == (byte) 255 && message[1] == 0) {
                    stdin.close();
                }
            } catch (IOException e) {
                // the process has ended and reads no more input
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (process != null) {
                process.destroy();
            }
        }

        private Thread pump(InputStream in, int channel, WebSocket webSocket) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = in.read(buffer, 1, buffer.length - 1)) != -1; ) {
                        buffer[0] = (byte) channel;
                        webSocket.send(Arrays.copyOf(buffer, n + 1));
                    }
                } catch (IOException e) {
                    // the process's stream closed
                }
            });
            thread.start();
            return thread;
        }

        private void end(WebSocket webSocket, Status status) {
            byte[] json = new KubernetesSerialization().asJson(status).getBytes(StandardCharsets.UTF_8);
            byte[] message = new byte[json.length + 1];
            message[0] = 3;
            System.arraycopy(json, 0, message, 1, json.length);
            webSocket.send(message);
            webSocket.close(1000, "");
        }
    }
}
