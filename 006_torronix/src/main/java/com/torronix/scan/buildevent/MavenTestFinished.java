/*
 * Immutable event record marking the end of a test. It holds a long id, an
 * MvnTestExecutionOutcome_1 outcome checked through Preconditions2.checkNotNull, and an optional
 * failureId. equals and hashCode cover all three fields.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.eventmodel.maven.test.MvnTestExecutionOutcome_1;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.2")
public class MavenTestFinished implements Reportable {
    public final long id;
    public final MvnTestExecutionOutcome_1 outcome;

    @Describe(value = "when not a failing test")
    public final Long failureId;

    @JsonCreator
    public MavenTestFinished(@Inspected long id, MvnTestExecutionOutcome_1 outcome, @Describe @Inspected Long failureId) {
        this.id = id;
        this.outcome = Preconditions2.checkNotNull(outcome);
        this.failureId = failureId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MavenTestFinished that = (MavenTestFinished) o;

        if (id != that.id) return false;
        // outcome is compared by reference with !=, not with equals.
        if (outcome != that.outcome) return false;
        return failureId != null ? failureId.equals(that.failureId) : that.failureId == null;

    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example,
        // id = 2^32 + 5 gives (2^32 + 5) ^ 1, and the cast to int keeps 4.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + outcome.hashCode();
        // A null failureId adds 0, mirroring the null-safe comparison in equals.
        // outcome.hashCode() runs without a null guard because the constructor checks outcome.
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
