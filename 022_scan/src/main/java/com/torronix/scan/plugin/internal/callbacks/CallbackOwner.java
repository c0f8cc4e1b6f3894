package com.torronix.scan.plugin.internal.callbacks;

/**
 * The user code that registered a collection callback, as the participant its executions are
 * counted against.
 */
public final class CallbackOwner {

    public final Participant participant;

    public CallbackOwner(Participant participant) {
        this.participant = participant;
    }
}
