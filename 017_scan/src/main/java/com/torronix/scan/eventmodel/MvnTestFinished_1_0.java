/*
 * Record of one finished test, compared by value: its id, a required outcome and an optional
 * failure id.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.maven.test.MvnTestExecutionOutcome_1;

@MavenVersion
@MavenExtensionVersion
public class MvnTestFinished_1_0 implements EventData {
    public final long id;
    public final MvnTestExecutionOutcome_1 outcome;
    /**
     * A boxed Long, so a missing failure id is null rather than a sentinel number.
     */
    @Nullable
    public final Long failureId;

    @JsonCreator
    public MvnTestFinished_1_0(long id, MvnTestExecutionOutcome_1 outcome, @Nullable Long failureId) {
        this.id = id;
        this.outcome = Preconditions.checkNotNull(outcome);
        this.failureId = failureId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MvnTestFinished_1_0 that = (MvnTestFinished_1_0) o;

        if (id != that.id) return false;
        // The outcome is compared by reference with !=, not with equals.
        if (outcome != that.outcome) return false;
        // Two null failure ids are equal to each other.
        return failureId != null ? failureId.equals(that.failureId) : that.failureId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same 64-bit fold as the id: id 0x500000001 gives 0x500000004, which the cast
        // turns into 4. Each later field is then mixed in with the factor 31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + outcome.hashCode();
        result = 31 * result + (failureId != null ? failureId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MvnTestFinished_1_0{" +
            "id=" + id +
            ", outcome=" + outcome +
            ", failureId=" + failureId +
            '}';
    }
}
