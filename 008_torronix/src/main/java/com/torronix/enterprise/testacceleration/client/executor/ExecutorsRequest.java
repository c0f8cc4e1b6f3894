/*
 * Immutable wrapper that carries a single subscription id, nested in a Subscription object, as the
 * body of an executor request. create is the only way to build one.
 */
package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testdistribution.broker.protocol.message.tag.SubscriptionId;

/**
 * What a build asks the broker for: executors under its subscription.
 */
public final class ExecutorsRequest {

    private final Subscription subscription;

    private ExecutorsRequest(Subscription subscription) {
        this.subscription = subscription;
    }

    public static ExecutorsRequest create(SubscriptionId subscriptionId) {
        return new ExecutorsRequest(new Subscription(subscriptionId));
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Holds just the id. Its constructor is private, so instances come only from
     * ExecutorsRequest.create.
     */
    public static final class Subscription {

        private final SubscriptionId id;

        private Subscription(SubscriptionId id) {
            this.id = id;
        }

        public SubscriptionId getId() {
            return id;
        }

    }

}
