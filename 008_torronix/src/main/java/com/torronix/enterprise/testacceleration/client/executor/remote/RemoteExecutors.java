/*
 * Sets up remote test execution for one test task and owns its parts until close. start resolves
 * the broker address from the server and builds a Netty web socket client and a connection
 * registry, with the input files connection registered in it. It then builds a manager that turns
 * the requested executors into agents through an ExecutorFactory, and starts connecting through a
 * RetryingConnector. Execution events from the factory all go to the one ExecutorListener, and
 * isActive and cancel pass straight to the manager. FAILURES rebuilds the failures agents send,
 * using frames to turn their printed stack traces back into frames.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.f.Closeables;
import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionRegistry;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorHandle;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider.ExecutorProviderListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.HttpFileTransferClient;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionOptions;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryingConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketLogger;
import com.torronix.enterprise.testdistribution.common.client.websocket.connection.NettyWebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.PingSettings;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SerializedFailure;

import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.gradle.internal.serialize.PlaceholderException;

/**
 * The remote executors of one test task: a web socket connection to the broker under the task's
 * subscription, the agents it starts as remote executors, and the upload of the input files they ask
 * for. Executors are handed to the provider listener as they become ready.
 */
public final class RemoteExecutors implements ExecutorHandle, AutoCloseable {

    /**
     * The trailing slash matters: "files/" and "ws" are resolved beneath it below, while without
     * it resolve would replace the last segment and give paths at the server root instead.
     */
    static final String BROKER_PATH = "distribution-broker/";

    /**
     * A failure sent by the agent as Gradle's placeholder of the original exception class, with the
     * frames of its printed stack trace.
     */
    public static final SerializedFailure.FailureFactory FAILURES = (className, message, stackTrace, cause) -> {
        // The fourth argument takes the form of Throwable.toString, e.g.
        // "java.lang.IllegalStateException: boom", or the class name alone when there is no
        // message.
        PlaceholderException failure = new PlaceholderException(className, message, null, message == null ? className : className + ": " + message, null, cause);
        // Replaces the stack captured while constructing here with the agent's frames, so the
        // failure points into the test code and not into this lambda.
        failure.setStackTrace(frames(stackTrace));
        return failure;
    };

    /**
     * Owned by this instance and closed last in close.
     */
    private final NettyWebSocketConnector webSocketClient;
    private final BrokerConnectionRegistry connections;
    private final InputFilesConnection inputFilesConnection;
    private final RemoteExecutorManager manager;

    private RemoteExecutors(NettyWebSocketConnector webSocketClient, BrokerConnectionRegistry connections, InputFilesConnection inputFilesConnection, RemoteExecutorManager manager) {
        this.webSocketClient = webSocketClient;
        this.connections = connections;
        this.inputFilesConnection = inputFilesConnection;
        this.manager = manager;
    }

    /**
     * Connects to the broker at the server's address (trusting any certificate when allowUntrusted
     * is set), with the access key (null: none) as bearer token, retrying as RetryingConnector does
     * and again after each disconnect; a connection that cannot be made fails the executors'
     * provider listener.
     */
    public static RemoteExecutors start(URI server,
                                        boolean allowUntrusted,
                                        SubscriptionId subscription,
                                        int requestedExecutors,
                                        ExecutorSpec spec,
                                        SessionOptions sessionOptions,
                                        UserAgent userAgent,
                                        String accessKey,
                                        ExecutorListener listener,
                                        ExecutorProviderListener providerListener,
                                        CustomValuesService customValues,
                                        Clock clock) {
        URI broker = server.resolve("/" + BROKER_PATH);
        NettyWebSocketConnector webSocketClient = NettyWebSocketConnector.builder(userAgent, Collections.emptyList(), clock).withInsecureSsl(allowUntrusted).build();
        BrokerConnectionRegistry connections = new BrokerConnectionRegistry();

        FileUploader fileUploader = new FileUploader(
            new HttpFileTransferClient(HttpClientFactory.createClient(allowUntrusted, accessKey == null ? Collections.emptyList() : Collections.singletonList(HttpHeader.of("Authorization", "Bearer " + accessKey)), userAgent, HttpClientFactory.defaultRequestConfig, builder -> { }), clock),
            broker.resolve("files/"));
        InputFilesConnection inputFilesConnection = new InputFilesConnection(new InputFilesProvider(fileUploader, clock, customValues));
        // Registered before the registry starts connecting at the end of start.
        connections.register(inputFilesConnection);

        // Both callbacks hand the event to the same listener; publish drops the agent it is given.
        ExecutorFactory.Listener executorEvents = new ExecutorFactory.Listener() {
            @Override
            public void publish(AgentDescriptor agent, ExecutionEvent event) {
                listener.onExecutionEvent(event);
            }

            @Override
            public void onEvent(ExecutionEvent event) {
                listener.onExecutionEvent(event);
            }
        };
        // The manager shares the registry and the input files provider built above, requests
        // executors for this subscription, and reports through both listeners.
        RemoteExecutorManager manager = new RemoteExecutorManager(clock, connections, inputFilesConnection.getInputFilesProvider(),
            ExecutorsRequest.create(subscription), requestedExecutors,
            new ExecutorFactory(spec, sessionOptions, clock, executorEvents, providerListener, FAILURES),
            listener, providerListener, new CompletableFuture<>());

        // The broker's ws path gets its scheme changed by webSocketUri; the header callback adds
        // the subscription id and, only with an access key, the bearer token.
        WebSocketConnector connector = new WebSocketConnector(webSocketClient, PingSettings.fromSystemProperties(), WebSocketLogger.create(clock),
            ConnectionOptions.of(webSocketUri(broker.resolve("ws")), Duration.ofSeconds(10), headers -> {
                headers.accept("X-Subscription-Id", subscription.getValue());
                if (accessKey != null) {
                    headers.accept("Authorization", "Bearer " + accessKey);
                }
            }));
        RemoteExecutors executors = new RemoteExecutors(webSocketClient, connections, inputFilesConnection, manager);
        // Connecting starts only after every part is built and the input files connection
        // registered.
        connections.connect(new RetryingConnector(connector));
        return executors;
    }

    /**
     * The frames of a printed stack trace up to its first cause, e.g. "at a.B.run(B.java:12)" (a module
     * or class loader before the class left out); a frame without a line number (a native method, an
     * unknown source) keeps its source only.
     */
    private static StackTraceElement[] frames(String stackTrace) {
        List<StackTraceElement> frames = new ArrayList<>();
        // A null trace gives no frames; \R splits on any line break, whether \n, \r\n or \r.
        for (String line : stackTrace == null ? new String[0] : stackTrace.split("\\R")) {
            String frame = line.trim();
            // Frames after the first "Caused by:" belong to the cause, which the factory is given
            // separately.
            if (frame.startsWith("Caused by:")) {
                break;
            }
            // Without '(' open is -1, so method is -1 too and the line is skipped; method > 3 also
            // needs a class name between "at " and the dot, and header lines or "... 5 more" fail
            // the "at " test.
            int open = frame.indexOf('(');
            int method = frame.lastIndexOf('.', open);
            if (frame.startsWith("at ") && frame.endsWith(")") && method > 3) {
                String source = frame.substring(open + 1, frame.length() - 1);
                int colon = source.lastIndexOf(':');
                // Numbered only if everything after the last colon is digits, so "Foo.java:12"
                // gives Foo.java and 12, while "Native Method" keeps -1 as its line.
                boolean numbered = colon > 0 && source.substring(colon + 1).matches("\\d+");
                String declaringClass = frame.substring(3, method);
                frames.add(new StackTraceElement(declaringClass.substring(declaringClass.lastIndexOf('/') + 1), frame.substring(method + 1, open),
                    numbered ? source.substring(0, colon) : source, numbered ? Integer.parseInt(source.substring(colon + 1)) : -1));
            }
        }
        return frames.toArray(new StackTraceElement[0]);
    }

    private static URI webSocketUri(URI uri) {
        return URI.create(uri.toString().replaceFirst("^http", "ws"));
    }

    @Override
    public boolean isActive() {
        return manager.isActive();
    }

    @Override
    public void cancel() {
        manager.cancel();
    }

    @Override
    public void close() {
        // The registry is closed first, then the manager is cancelled, then the input files
        // connection and the web socket client are closed.
        Closeables.closeAll(connections::close, manager::cancel, inputFilesConnection, webSocketClient);
    }

}
