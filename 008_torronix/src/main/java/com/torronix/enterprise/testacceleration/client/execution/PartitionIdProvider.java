package com.torronix.enterprise.testacceleration.client.execution;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out partition ids, 1, 2, 3, … in order, to first partitions and retries alike.
 */
public final class PartitionIdProvider {

    private final AtomicInteger lastId = new AtomicInteger();

    int nextId() {
        return lastId.incrementAndGet();
    }

}
