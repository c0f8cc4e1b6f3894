/*
 * Immutable event record marking the end of a project. It holds the project's long id, a
 * BuildOutcome, and an optional failureId. The outcome goes through Preconditions2.checkNotNull.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.buildevent.project.BuildOutcome;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenProjectFinished implements Reportable {
    public final long id;
    public final BuildOutcome outcome;

    /**
     * failureId is a boxed Long so that it can be null. It is stored as given, and toString then
     * prints failureId=null.
     */
    @Describe
    public final Long failureId;

    @JsonCreator
    public MavenProjectFinished(@Inspected long id, BuildOutcome outcome, @Describe @Inspected Long failureId) {
        this.id = id;
        this.outcome = Preconditions2.checkNotNull(outcome);
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "MvnProjectFinished_1_0{" +
                "id=" + id +
                ", outcome=" + outcome +
                ", failureId=" + failureId +
                '}';
    }
}
