package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;

/**
 * Told of events of an executor outside its partitions' tests, e.g. its agent going away.
 */
public interface ExecutionListener {

    void onEvent(ExecutionEvent event);

}
