/*
 * Immutable event record holding a build invocation id string. MavenScopeIdsWithWorkspace extends
 * it to add a workspace id.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0", minVersion = "1.1.4")
public class MavenScopeIds implements Reportable {
    public final String buildInvocationId;

    @JsonCreator
    public MavenScopeIds(String buildInvocationId) {
        // The id passes through Preconditions2.checkNotNull. Subclasses rely on this via
        // super(buildInvocationId).
        this.buildInvocationId = Preconditions2.checkNotNull(buildInvocationId);
    }

    @Override
    public String toString() {
        return "MvnScopeIds_1_0{" +
            "buildInvocationId='" + buildInvocationId + '\'' +
            '}';
    }
}
