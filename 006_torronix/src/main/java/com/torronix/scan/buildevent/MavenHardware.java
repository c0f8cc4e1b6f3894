/*
 * Immutable event record holding a single processor count, set by the @JsonCreator constructor and
 * shown by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenHardware implements Reportable {
    public final int numProcessors;

    @JsonCreator
    public MavenHardware(int numProcessors) {
        // Any int is stored as given, including zero or negative values.
        this.numProcessors = numProcessors;
    }

    @Override
    public String toString() {
        return "MvnHardware_1_0{" +
                "numProcessors=" + numProcessors +
                '}';
    }
}
