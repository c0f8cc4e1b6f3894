package com.torronix.scan.plugin.internal.event;

/**
 * An event action that can have arbitrary side effects.
 *
 */
public interface EventAction {

    /**
     * Executes this event action. Calls the listener's appropriate methods.
     *
     * @param listener the event handler to act on
     * @throws Throwable if thrown, the error is recorded and events of later actions are discarded
     */
    public void execute(EventHandler listener) throws Throwable;

}
