package com.torronix.scan.model.aborted;

import com.torronix.scan.model.bazel.ApiVersion;

/**
 * Targets for aborted events.
 */
@ApiVersion(value = "1.0")
public enum AbortTarget {
    /**
     * The only target; the enum carries API version 1.0.
     */
    TARGET
}
