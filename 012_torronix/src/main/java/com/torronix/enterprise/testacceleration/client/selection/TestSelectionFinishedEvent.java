package com.torronix.enterprise.testacceleration.client.selection;

import java.util.Optional;

/**
 * The selection of a test task is done: its result, or why no selection was made (with the
 * failure, when there is one); and the selection profile.
 */
public final class TestSelectionFinishedEvent {

    private final TestSelectionResult result;
    private final SelectionErrorType failure;
    private final Throwable failureMessage;
    private final Optional<PredictiveTestSelectionService.SelectionProfile> profile;

    private TestSelectionFinishedEvent(TestSelectionResult result, SelectionErrorType failure, Throwable failureMessage, Optional<PredictiveTestSelectionService.SelectionProfile> profile) {
        this.result = result;
        this.failure = failure;
        this.failureMessage = failureMessage;
        this.profile = profile;
    }

    public static TestSelectionFinishedEvent selected(TestSelectionResult result, Optional<PredictiveTestSelectionService.SelectionProfile> profile) {
        return new TestSelectionFinishedEvent(result, null, null, profile);
    }

    public static TestSelectionFinishedEvent failed(SelectionErrorType failure, Throwable failureMessage, Optional<PredictiveTestSelectionService.SelectionProfile> profile) {
        return new TestSelectionFinishedEvent(null, failure, failureMessage, profile);
    }

    /**
     * Null when no selection was made.
     */
    public TestSelectionResult result() {
        return result;
    }

    /**
     * Null when a selection was made.
     */
    public SelectionErrorType failure() {
        return failure;
    }

    public Throwable failureMessage() {
        return failureMessage;
    }

    public Optional<PredictiveTestSelectionService.SelectionProfile> profile() {
        return profile;
    }
}
