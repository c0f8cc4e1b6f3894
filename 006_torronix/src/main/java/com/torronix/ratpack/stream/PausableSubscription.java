package com.torronix.ratpack.stream;

import org.reactivestreams.Subscription;

/**
 * A subscription whose subscriber can stop the flow of items for a while and take it up again.
 */
public interface PausableSubscription extends Subscription {

    void pause();

    void resume();
}
