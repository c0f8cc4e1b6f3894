package com.torronix.ratpack.event;

import com.torronix.ratpack.concurrency.CancellationToken;

import ratpack.exec.Operation;

/**
 * Dispatches events to listeners.
 */
public interface EventDispatcher {

    /**
     * Shared instance that completes at once without looking up or invoking any listener.
     */
    static EventDispatcher NOOP = NoopEventDispatcher.INSTANCE;

    /**
     * Dispatch an event to all listeners, with a cancellation token that is never cancelled.
     */
    default <E extends Event<L>, L> Operation dispatch(E event) {
        return dispatch(CancellationToken.never(), event);
    }

    /**
     * Dispatch an event to all listeners, optionally cancelling part way through when <code>cancellationToken</code> is cancelled.
     */
    <E extends Event<L>, L> Operation dispatch(CancellationToken cancellationToken, E event);

}
