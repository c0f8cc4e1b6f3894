package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * Event marking the end of one test or suite started by a TestStarted event with the same task
 * and id. A failed test points to its exception through failureId.
 */
public class TestFinished_1_1 implements EventData {

    public final long task;
    public final long id;
    public final boolean failed;
    public final boolean skipped;
    @Nullable("when the test did not fail")
    public final Long failureId;

    @JsonCreator
    public TestFinished_1_1(long task, long id, boolean failed, boolean skipped, @Nullable Long failureId) {
        this.task = task;
        this.id = id;
        this.failed = failed;
        this.skipped = skipped;
        this.failureId = failureId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TestFinished_1_1 that = (TestFinished_1_1) o;
        return task == that.task && id == that.id && failed == that.failed && skipped == that.skipped && Objects.equals(failureId, that.failureId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(task, id, failed, skipped, failureId);
    }

    @Override
    public String toString() {
        return "TestFinished_1_1{task=" + task + ", id=" + id + ", failed=" + failed + ", skipped=" + skipped + ", failureId=" + failureId + '}';
    }
}
