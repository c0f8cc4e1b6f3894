/*
 * Logs connection lifecycle, message traffic and heartbeat events, choosing a level and format per
 * event. Routine events go through TimestampedLogger, which writes at info level with a timestamp
 * prefix when a boolean system property is true and info is enabled, and otherwise writes at debug
 * level. Errors, abnormal closes and ping timeouts go directly to the logger at warn or error
 * level. describePayload controls how much of a message appears in routine log lines.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.testdistribution.common.protocol.ChannelId;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingLogger;

import java.io.Serializable;
import java.net.SocketAddress;
import java.time.Clock;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.gradle.internal.classpath.Instrumented;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketLogger implements PingLogger {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketLogger.class);

    private final TimestampedLogger timestampedLogger;
    private final boolean buildAgent;

    private WebSocketLogger(Clock clock, boolean buildAgent) {
        // Boolean.parseBoolean gives true only for "true" in any case, so an absent property keeps
        // routine events at debug level.
        boolean logDebugAsInfo = Boolean.parseBoolean(Instrumented.systemProperty(
                "develocity.internal.testdistribution.debugWebSocket",
                "com.torronix.enterprise.testdistribution.common.client.websocket.n"
        ));
        this.timestampedLogger = new TimestampedLogger(logDebugAsInfo, clock);
        this.buildAgent = buildAgent;
    }

    public static WebSocketLogger create(Clock clock) {
        // The only factory, and it always sets buildAgent to true, so every instance logs closes
        // through the timestamped path.
        return new WebSocketLogger(clock, true);
    }

    void logClose(int statusCode, String reason) {
        // 1000 is the WebSocket normal-closure code. Other codes produce a warning only when
        // buildAgent is false.
        if (buildAgent || statusCode == 1000) {
            timestampedLogger.log("WebSocket connection closed: statusCode={}, reason={}", statusCode, reason);
        } else {
            logger.warn("WebSocket connection closed abnormally: statusCode={}, reason={}", statusCode, reason);
        }
    }

    void logSend(ChannelId channelId, Object message) {
        timestampedLogger.log("Sending message to channel {}: {}", channelId, describePayload(message));
    }

    void logDroppedSend(ChannelId channelId, Object message) {
        timestampedLogger.log("Dropping outgoing message sent on closed channel {}: {}", channelId, describePayload(message));
    }

    void logSendFailure(ChannelId channelId, Object message, boolean shouldBeConnected, Throwable reason) {
        Throwable cause = ThrowableUtils.unwrapCompletion(reason);
        if (shouldBeConnected) {
            logger.error("Failed to send message to channel {}: {}", channelId, message, cause);
        } else {
            timestampedLogger.log("Failed to send message to channel: {} (because the channel is not connected)", channelId, describePayload(message), cause);
        }
    }

    void logReceived(ChannelId channelId, Object message) {
        timestampedLogger.log("Received message {} for channel {}", describePayload(message), channelId);
    }

    void logUnknownChannel(ChannelId channelId) {
        logger.debug("Received message for unknown channel with id {}", channelId);
    }

    @Override
    public void logPingSent(SocketAddress remoteAddress) {
        timestampedLogger.log("Sending ping to {}", remoteAddress);
    }

    @Override
    public void logPingFailure(SocketAddress remoteAddress, Throwable reason) {
        logger.error("Failed sending ping to {}", remoteAddress, reason);
    }

    @Override
    public void logPongReceived(SocketAddress remoteAddress) {
        timestampedLogger.log("Received pong from {}", remoteAddress);
    }

    @Override
    public void logPingTimeout(SocketAddress remoteAddress) {
        logger.warn("Closing the connection to {} because no incoming message was received since last ping", remoteAddress);
    }

    @Override
    public void logDisconnectFailure(SocketAddress remoteAddress, Throwable reason) {
        logger.error("Failed disconnecting session with {}", remoteAddress, reason);
    }

    /**
     * With debug enabled the payload is logged in full. With only info enabled, payloads whose
     * class name starts with the given package prefix are reduced to that class name, for example
     * a protocol message logs as its class name, while a String logs as itself.
     */
    static Object describePayload(Object payload) {
        if (logger.isDebugEnabled()) {
            return payload;
        } else if (logger.isInfoEnabled()) {
            // Reads payload.getClass(), so the payload must be non-null when info is enabled and
            // debug is not.
            String className = payload.getClass().getName();
            if (className.startsWith("com.torronix.enterprise.testdistribution")) {
                return className;
            } else {
                return payload;
            }
        } else {
            return payload;
        }
    }

    static class TimestampedLogger {

        /**
         * Formats instants in the system default zone as a date-time with milliseconds and a
         * numeric zone offset.
         */
        static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneId.systemDefault());

        private final boolean logDebugAsInfo;
        private final Clock clock;

        TimestampedLogger(boolean logDebugAsInfo, Clock clock) {
            this.logDebugAsInfo = logDebugAsInfo;
            this.clock = clock;
        }

        /**
         * Fixed-arity overloads for one and two arguments match the logger's own overloads, so
         * those calls need no varargs array.
         */
        void log(String msg, Object arg) {
            logEither(
                (Runnable & Serializable) () -> logger.info(withTimestamp(msg), arg),
                (Runnable & Serializable) () -> logger.debug(msg, arg)
            );
        }

        void log(String msg, Object arg1, Object arg2) {
            logEither(
                (Runnable & Serializable) () -> logger.info(withTimestamp(msg), arg1, arg2),
                (Runnable & Serializable) () -> logger.debug(msg, arg1, arg2)
            );
        }

        void log(String msg, Object... arguments) {
            logEither(
                (Runnable & Serializable) () -> logger.info(withTimestamp(msg), arguments),
                (Runnable & Serializable) () -> logger.debug(msg, arguments)
            );
        }

        /**
         * Messages are passed as Runnables, so the timestamp and the log call are produced only
         * for the branch that runs, and nothing is produced when neither level is enabled.
         */
        void logEither(Runnable onLogAsInfo, Runnable onLogAsDebug) {
            if (logDebugAsInfo && logger.isInfoEnabled() ) {
                onLogAsInfo.run();
            } else if (logger.isDebugEnabled()) {
                onLogAsDebug.run();
            }
        }

        private String withTimestamp(String msg) {
            return TIMESTAMP_FORMAT.format(clock.instant()) + " " + msg;
        }
    }

}
