/*
 * Immutable event record for one piece of test output: goal and test long ids, a message string,
 * and a flag for whether it came from standard error. equals and hashCode compare all four fields.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Objects;

@Since(version = "3.3.1")
@EventVersion(version = "1.10")
public class MavenTestOutput implements Reportable {
    public final long goalId;
    public final long testId;
    public final String message;
    public final boolean stdErr;

    @JsonCreator
    public MavenTestOutput(@Inspected long goalId, @Inspected long testId, String message, boolean stdErr) {
        this.goalId = goalId;
        this.testId = testId;
        this.message = Preconditions2.checkNotNull(message);
        this.stdErr = stdErr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MavenTestOutput that = (MavenTestOutput) o;

        // The primitives are compared first. message.equals needs no null guard because the
        // constructor passes message through Preconditions2.checkNotNull.
        return goalId == that.goalId && testId == that.testId && stdErr == that.stdErr && message.equals(that.message);
    }

    @Override
    public int hashCode() {
        // Objects.hash combines the same four fields that equals compares, in declaration order,
        // so equal records always hash alike.
        return Objects.hash(goalId, testId, message, stdErr);
    }

    @Override
    public String toString() {
        return "MvnTestOutput_1_0{" +
            "goalId=" + goalId +
            ", testId=" + testId +
            ", message='" + message + '\'' +
            ", stdErr=" + stdErr +
            '}';
    }
}
