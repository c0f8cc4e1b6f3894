/*
 * Subclass of MavenScopeIds that adds a workspace id string. Both ids pass through
 * Preconditions2.checkNotNull when constructed, and toString prints them together.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;

@Since(version = "3.3.1")
@EventVersion(version = "1.2")
public class MavenScopeIdsWithWorkspace extends MavenScopeIds {
    public final String workspaceId;

    @JsonCreator
    public MavenScopeIdsWithWorkspace(String buildInvocationId, String workspaceId) {
        // Java requires the super call first, so buildInvocationId is checked before workspaceId.
        super(buildInvocationId);
        this.workspaceId = Preconditions2.checkNotNull(workspaceId);
    }

    @Override
    public String toString() {
        return "MvnScopeIds_1_1{" +
            "workspaceId='" + workspaceId + '\'' +
            ", buildInvocationId='" + buildInvocationId + '\'' +
            '}';
    }
}
