/*
 * Immutable record of one test attempt: its long id, the long id of its target, and three int
 * counters for run, attempt and shard. The constructor checks no range, so zero or negative values
 * pass through unchanged to toString.
 */
package com.torronix.scan.bzl.test;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TestAttemptEvent implements Reportable {

    public final long id;
    public final long targetId;
    public final int run;
    public final int attempt;
    public final int shard;

    public TestAttemptEvent(long id, long targetId, int run, int attempt, int shard) {
        this.id = id;
        this.targetId = targetId;
        this.run = run;
        this.attempt = attempt;
        this.shard = shard;
    }

    @Override
    public String toString() {
        return "TestAttemptEvent{" + "id=" + id + ", targetId=" + targetId + ", run=" + run + ", attempt=" + attempt + ", shard=" + shard + "}";
    }
}
