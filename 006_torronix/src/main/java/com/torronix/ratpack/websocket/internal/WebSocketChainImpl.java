/*
 * Lets a handler set up a web socket response through a fluent builder, then upgrades the current
 * request's connection with the builder's listeners wired into a WebSocketHandler. subscribe runs
 * the handler synchronously first, so the status and text it chose are fixed when registration
 * starts. The per-connection payload comes from the constructor's function, not from the builder.
 */
package com.torronix.ratpack.websocket.internal;

import com.torronix.ratpack.websocket.WebSocketChain;
import com.torronix.ratpack.websocket.WebSocketClose;
import com.torronix.ratpack.websocket.WebSocketHandler;
import com.torronix.ratpack.websocket.WebSocketMessage;
import com.torronix.ratpack.websocket.WebSocketResponse;
import com.torronix.ratpack.websocket.WebSocketSession;

import ratpack.func.Action;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.server.ServerConfig;

/**
 * Collects the listeners of a {@link WebSocketResponse}, then performs the handshake.
 */
public final class WebSocketChainImpl<T> implements WebSocketChain<T> {

    private final Context context;
    /**
     * Turns the opened session into the payload that every later message and close event carries.
     */
    private final Function<WebSocketSession, T> openConnection;

    public WebSocketChainImpl(Context context, Function<WebSocketSession, T> openConnection) {
        this.context = context;
        this.openConnection = openConnection;
    }

    @Override
    public void subscribe(Action<? super WebSocketResponse<T>> handler) throws Exception {
        Response<T> response = new Response<>();
        handler.execute(response);
        // The socket is always registered at path "/" with the server's max content length as its
        // frame and message limit; status and text are read here once, for a failed handshake.
        WebSocketRoutes.register(context, "/", context.get(ServerConfig.class).getMaxContentLength(), new WebSocketHandler<T>() {
            @Override
            public T onOpen(WebSocketSession session) throws Exception {
                return openConnection.apply(session);
            }

            @Override
            public void onClose(WebSocketClose<T> event) throws Exception {
                // The listener field is read at each event, so the handler's latest onClose choice
                // is the one called.
                response.onClose.execute(event);
            }

            @Override
            public void onMessage(WebSocketMessage<T> frame) throws Exception {
                response.onMessage.execute(frame);
            }
        }, response.status, response.text);
    }

    private static final class Response<T> implements WebSocketResponse<T> {
        /**
         * Sent only when the request is no valid handshake; 400 unless the handler calls
         * withStatus.
         */
        private int status = WebSocketRoutes.DEFAULT_FAILURE_STATUS;
        /**
         * Null means a failed handshake is answered with an empty body.
         */
        private String text;
        /**
         * No-op defaults, so listeners the handler never sets need no null check.
         */
        private Action<WebSocketClose<T>> onClose = Action.noop();
        private Action<WebSocketMessage<T>> onMessage = Action.noop();

        @Override
        public WebSocketResponse<T> withStatus(int statusCode) {
            status = statusCode;
            return this;
        }

        @Override
        public WebSocketResponse<T> withText(String text) {
            this.text = text;
            return this;
        }

        @Override
        public WebSocketResponse<T> onClose(Action<WebSocketClose<T>> handler) {
            onClose = handler;
            return this;
        }

        @Override
        public WebSocketResponse<T> onMessage(Action<WebSocketMessage<T>> handler) {
            onMessage = handler;
            return this;
        }
    }
}
