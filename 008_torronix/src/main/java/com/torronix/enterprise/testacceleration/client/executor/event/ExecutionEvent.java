package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

/**
 * An event of the execution outside any one partition's tests, e.g. an agent going away.
 */
public interface ExecutionEvent {

    Instant getInstant();

}
