/*
 * Event that records two ids, its own and a project id, both set through the @JsonCreator
 * constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.4")
public class MvnDependencyResolutionStarted implements Reportable {
    public final long id;
    /**
     * Both ids are primitive longs, so neither can be null in this record.
     */
    public final long projectId;

    @JsonCreator
    public MvnDependencyResolutionStarted(@Inspected long id, @Inspected long projectId) {
        this.id = id;
        this.projectId = projectId;
    }

    @Override
    public String toString() {
        return "MvnDependencyResolutionStarted_1_0{" +
            "id=" + id +
            ", projectId=" + projectId +
            '}';
    }
}
