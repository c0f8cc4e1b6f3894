package com.torronix.enterprise.pts.common.api.dto.selection;

/**
 * The selection profiles, from selecting the most tests to the fewest.
 */
public enum SelectionProfileType {
    CONSERVATIVE,
    STANDARD,
    FAST
}
