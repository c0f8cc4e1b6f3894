package com.torronix.scan.plugin.internal.capture.predictiveselection;

import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;

/**
 * No selection was made for a test task: why, and the failure, when there is one.
 */
public final class FailureOutcome {

    final SelectionErrorType type;
    final Throwable failure;

    public FailureOutcome(SelectionErrorType type, Throwable failure) {
        this.type = type;
        this.failure = failure;
    }
}
