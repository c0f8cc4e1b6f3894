package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;

/**
 * Told how the uploads of a subscription's input files go: of its required files (reportEvent), and
 * of the transfers the broker asked for on its own (transferEvent).
 */
public interface TransferListener {

    void reportEvent(ExecutionEvent event);

    void transferEvent(ExecutionEvent event);

}
