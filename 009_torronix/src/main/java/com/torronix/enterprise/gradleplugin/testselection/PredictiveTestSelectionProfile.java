package com.torronix.enterprise.gradleplugin.testselection;

import com.torronix.obfuscation.Keep;

/**
 * How many tests a selection keeps, from the most to the fewest. The client sends the constant's
 * name ({@code PredictiveTestSelectionService.SelectionProfile}).
 */
@Keep
public enum PredictiveTestSelectionProfile {
    CONSERVATIVE,
    STANDARD,
    FAST
}
