/*
 * Immutable event record carrying only the long id of a started project, shown by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenProjectStarted implements Reportable {
    public final long id;

    @JsonCreator
    public MavenProjectStarted(@Inspected long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "MvnProjectStarted_1_0{" +
                "id=" + id +
                '}';
    }
}
