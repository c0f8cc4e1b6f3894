/*
 * Source of the latest health snapshot; checkAll triggers a full run on demand.
 */
package com.torronix.ratpack.health;

import com.google.common.annotations.VisibleForTesting;

import ratpack.exec.Operation;

public interface HealthCheckRunner {
    HealthCheckSnapshot latestResults();

    @VisibleForTesting
    Operation checkAll();
}
