package com.torronix.scan.plugin.internal.event;

/**
 * A special event action that when executed throws.
 *
 */
final class ErrorAction implements EventAction {

    private Throwable error;

    ErrorAction(Throwable error) {
        this.error = error;
    }

    /**
     * Rethrows on the writer thread, so the error is recorded and later events are discarded like
     * any failing action.
     */
    @Override
    public void execute(EventHandler listener) throws Throwable {
        throw error;
    }

}
