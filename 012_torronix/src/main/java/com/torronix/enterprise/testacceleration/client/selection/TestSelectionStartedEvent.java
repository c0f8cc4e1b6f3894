package com.torronix.enterprise.testacceleration.client.selection;

/**
 * A test task asks the selection server which of its tests to run, in the given mode.
 */
public final class TestSelectionStartedEvent {

    private final PredictiveTestSelectionService.SelectionMode mode;

    public TestSelectionStartedEvent(PredictiveTestSelectionService.SelectionMode mode) {
        this.mode = mode;
    }

    public PredictiveTestSelectionService.SelectionMode mode() {
        return mode;
    }
}
