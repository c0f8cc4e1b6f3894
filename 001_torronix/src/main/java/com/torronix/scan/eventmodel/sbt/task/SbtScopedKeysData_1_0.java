/*
 * Collects scoped keys in a map from Long id to key, stored as the caller built it.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.model.Reportable;

import java.util.Map;

public final class SbtScopedKeysData_1_0 implements Reportable {

    public final Map<Long, SbtScopedKey_1_0> scopedKeys;

    public SbtScopedKeysData_1_0(Map<Long, SbtScopedKey_1_0> scopedKeys) {
        this.scopedKeys = scopedKeys;
    }
}
