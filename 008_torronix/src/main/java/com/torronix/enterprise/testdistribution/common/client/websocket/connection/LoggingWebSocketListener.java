/*
 * Decorates another ClientHandler, passing every callback straight to it, except that an error
 * first dumps the recent channel events held in a WebSocketEventLogger at warn level. Only onError
 * reads the buffer; the other callbacks leave it alone.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.connection;

import com.torronix.enterprise.java.functional.Result;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.ClientHandler;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.Connection;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.HandshakeRejectedEvent;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LoggingWebSocketListener implements ClientHandler {

    private static final Logger log = LoggerFactory.getLogger(LoggingWebSocketListener.class);

    /**
     * A buffer of recent channel events. It is only used for logging when an error occurs; the logged events are then cleared.
     */
    private final WebSocketEventLogger buffer;

    /**
     * Receives every callback after any logging, so its behaviour is the same as if it were used
     * directly.
     */
    private final ClientHandler delegate;


    LoggingWebSocketListener(WebSocketEventLogger channelEventsBuffer, ClientHandler delegate) {
        this.buffer = channelEventsBuffer;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(Result<HandshakeRejectedEvent, Throwable> callback) {
        delegate.onFailure(callback);
    }

    @Override
    public void onConnected(Connection connection) {
        delegate.onConnected(connection);
    }

    @Override
    public void onBinary(Supplier<ByteBuffer> data) {
        delegate.onBinary(data);
    }

    @Override
    public void onPong(Supplier<ByteBuffer> data) {
        delegate.onPong(data);
    }

    @Override
    public void onError(Throwable error) {
        // Logging runs before delegating, so the event history is written even if the delegate
        // throws.
        logRecentEvents(error);
        delegate.onError(error);
    }

    private void logRecentEvents(Throwable error) {
        Collection<WebSocketEventLogger.ChannelEvent> events = buffer.getEvents();
        // With an empty buffer nothing is logged, not even the error itself.
        if (!events.isEmpty()) {
            // The error is passed after the only placeholder's argument, so SLF4J logs it with its
            // stack trace rather than as text.
            log.warn("Logging last {} channel events on error", events.size(), error);
            events.forEach((Consumer<WebSocketEventLogger.ChannelEvent> & Serializable) LoggingWebSocketListener::logEvent);
            events.clear();
        }
    }

    private static void logEvent(WebSocketEventLogger.ChannelEvent event) {
        // ISO_INSTANT needs a timestamp that carries instant seconds, such as an Instant, or
        // format throws.
        log.warn("[{}] {}", DateTimeFormatter.ISO_INSTANT.format(event.getTimestamp()), event.getDescription());
    }

    @Override
    public void onClose(int code, String reason) {
        delegate.onClose(code, reason);
    }

    @Override
    public void onDisconnected() {
        delegate.onDisconnected();
    }
}
