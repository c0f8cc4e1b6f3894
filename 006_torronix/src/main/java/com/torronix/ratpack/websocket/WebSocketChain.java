package com.torronix.ratpack.websocket;

import ratpack.func.Action;

/**
 * A web socket handler head.
 *
 * @param <T> the payload type
 */
public interface WebSocketChain<T> {

    /**
     * Subscribe with the web socket setup action.
     *
     * <p>
     * This action receives a {@link WebSocketResponse} object which it can configure, typically by setting
     * listeners.
     * </p>
     *
     * @param handler the web socket setup action
     * @throws Exception if the setup fails
     */
    void subscribe(Action<? super WebSocketResponse<T>> handler) throws Exception;

}
