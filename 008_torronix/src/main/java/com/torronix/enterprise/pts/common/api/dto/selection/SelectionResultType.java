package com.torronix.enterprise.pts.common.api.dto.selection;

/**
 * Whether the server selected tests, or why it could not.
 */
public enum SelectionResultType {
    SELECT_TESTS,
    INSUFFICIENT_DATA,
    PROCESSING_LAGGING
}
