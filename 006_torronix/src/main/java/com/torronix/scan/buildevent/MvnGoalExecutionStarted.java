/*
 * Event that records the start of a goal execution, with its id, name, execution id, project id,
 * mojo class name, plugin id and an optional build phase. The @JsonCreator constructor null-checks
 * the three required strings and stores the ids and the build phase as given.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0")
public class MvnGoalExecutionStarted implements Reportable {
    public final long id;
    public final String name;
    public final String executionId;
    public final long projectId;

    public final String mojoClassName;
    public final long pluginId;

    /**
     * The only reference field allowed to be null, as the constructor stores it without a check.
     */
    @Describe("when goal execution is invoked directly rather than as part of a build phase")
    public final String buildPhase;

    @JsonCreator
    public MvnGoalExecutionStarted(@Inspected long id, String name, String executionId, @Inspected long projectId, String mojoClassName, @Inspected long pluginId, @Describe String buildPhase) {
        this.id = id;
        // Name, executionId and mojoClassName each pass through checkNotNull in this order before
        // they are assigned.
        this.name = Preconditions2.checkNotNull(name);
        this.executionId = Preconditions2.checkNotNull(executionId);
        this.projectId = projectId;
        this.mojoClassName = Preconditions2.checkNotNull(mojoClassName);
        this.pluginId = pluginId;
        this.buildPhase = buildPhase;
    }

    @Override
    public String toString() {
        // The string fields are quoted, so a null buildPhase prints as buildPhase='null'.
        return "MvnGoalExecutionStarted_1_0{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", executionId='" + executionId + '\'' +
            ", projectId=" + projectId +
            ", mojoClassName='" + mojoClassName + '\'' +
            ", pluginId=" + pluginId +
            ", buildPhase='" + buildPhase + '\'' +
            '}';
    }
}
