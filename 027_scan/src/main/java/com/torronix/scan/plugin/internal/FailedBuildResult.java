/*
 * BuildResult for a failed build, exposing the failure exactly as it was passed to the
 * constructor.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.BuildResult;

public final class FailedBuildResult implements BuildResult {
    private final Throwable failure;

    public FailedBuildResult(Throwable failure) {
        this.failure = failure;
    }

    @Override
    public Throwable getFailure() {
        return failure;
    }
}
