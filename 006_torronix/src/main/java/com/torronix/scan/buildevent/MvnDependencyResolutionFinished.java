/*
 * Event that pairs a resolution id with a ResolutionResult; it is built through the @JsonCreator
 * constructor and printed by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.maven.resolution.ResolutionResult;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.4")
public class MvnDependencyResolutionFinished implements Reportable {
    public final long id;
    public final ResolutionResult result;

    @JsonCreator
    public MvnDependencyResolutionFinished(@Inspected long id, ResolutionResult result) {
        this.id = id;
        // Result is stored without a null check, so it may be null, and toString then prints
        // "null".
        this.result = result;
    }

    @Override
    public String toString() {
        return "MvnDependencyResolutionFinished_1_0{" +
            "id=" + id +
            ", result=" + result +
            '}';
    }
}
