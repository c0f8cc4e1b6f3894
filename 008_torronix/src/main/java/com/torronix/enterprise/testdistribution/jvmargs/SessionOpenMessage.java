/*
 * Asks an agent to open a session by sending a session id, a display name and the executor spec
 * that says how to start the test JVM. The codec writes the id, then the display name, then lets
 * the spec write its own fields. The decoder reads them back in that order, using argument
 * evaluation from left to right.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.BrokerOutboundMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

/**
 * The client asks an agent to open a session: start a test JVM as the spec says.
 */
public final class SessionOpenMessage implements BrokerOutboundMessage {

    public static final Codec<SessionOpenMessage> INSTANCE = Codec.of(SessionOpenMessage.class, (codecs, output, message) -> {
        codecs.writeObject(output, message.sessionId);
        output.writeString(message.sessionOptions.getDisplayName());
        // The spec must stay last: ExecutorSpec.read consumes its fields straight from the input,
        // so anything written after it would also have to be read after the spec.
        message.launchOptions.write(output);
    }, (codecs, input) -> new SessionOpenMessage((SessionId) codecs.readObject(input), SessionOptions.create(input.readString()), ExecutorSpec.read(input)));

    private final SessionId sessionId;
    private final SessionOptions sessionOptions;
    private final ExecutorSpec launchOptions;

    private SessionOpenMessage(SessionId sessionId, SessionOptions sessionOptions, ExecutorSpec launchOptions) {
        this.sessionId = sessionId;
        this.sessionOptions = sessionOptions;
        this.launchOptions = launchOptions;
    }

    public static SessionOpenMessage create(SessionId sessionId, SessionOptions sessionOptions, ExecutorSpec launchOptions) {
        return new SessionOpenMessage(sessionId, sessionOptions, launchOptions);
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public SessionOptions getSessionOptions() {
        return sessionOptions;
    }

    public ExecutorSpec getLaunchOptions() {
        return launchOptions;
    }

    @Override
    public String toString() {
        return "SessionOpenMessage{" + sessionId + "}";
    }

}
