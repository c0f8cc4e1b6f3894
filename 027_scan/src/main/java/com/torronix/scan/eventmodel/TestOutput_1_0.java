/*
 * Holds one chunk of test output as a value: the task, the owning test's id, the text and whether
 * it went to standard error. The constructor passes the text through checkNotNull, and equals and
 * hashCode cover all four fields, so two records with the same task, owner, text and stream
 * compare equal and hash alike.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * Output written by one test: owner is the id of the test's TestStarted event in the same task.
 */
public class TestOutput_1_0 implements EventData {

    public final long task;
    public final long owner;
    public final String message;
    public final boolean stdErr;

    @JsonCreator
    public TestOutput_1_0(long task, long owner, String message, boolean stdErr) {
        this.task = task;
        this.owner = owner;
        this.message = checkNotNull(message);
        this.stdErr = stdErr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TestOutput_1_0 that = (TestOutput_1_0) o;
        // The message is compared with message.equals directly, with no null guard, relying on the
        // constructor's checkNotNull.
        return task == that.task && owner == that.owner && stdErr == that.stdErr && message.equals(that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(task, owner, message, stdErr);
    }

    @Override
    public String toString() {
        return "TestOutput_1_0{task=" + task + ", owner=" + owner + ", message='" + message + "', stdErr=" + stdErr + '}';
    }
}
