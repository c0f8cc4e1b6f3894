package com.torronix.enterprise.gradleplugin.testselection;

import com.torronix.obfuscation.Keep;

/**
 * What a selection asks for: the tests relevant to the changes, or the tests a relevant-tests run
 * of the same inputs left out. The client sends the constant's name
 * ({@code PredictiveTestSelectionService.SelectionMode.of}).
 */
@Keep
public enum PredictiveTestSelectionMode {
    RELEVANT_TESTS,
    REMAINING_TESTS
}
