/*
 * Dispatcher that ignores every event and cancellation token and returns an operation that does
 * nothing; shared as the EventDispatcher.NOOP singleton.
 */
package com.torronix.ratpack.event;

import com.torronix.ratpack.concurrency.CancellationToken;

import ratpack.exec.Operation;

final class NoopEventDispatcher implements EventDispatcher {

    static final EventDispatcher INSTANCE = new NoopEventDispatcher();

    private NoopEventDispatcher() {
    }

    @Override
    public <E extends Event<L>, L> Operation dispatch(CancellationToken cancellationToken, E event) {
        return Operation.noop();
    }

}
