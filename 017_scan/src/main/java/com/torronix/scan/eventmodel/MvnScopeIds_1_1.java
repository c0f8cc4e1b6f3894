/*
 * Adds a required workspace id to the build invocation id held by the parent record.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@MavenVersion
@MavenExtensionVersion
public class MvnScopeIds_1_1 extends MvnScopeIds_1_0 {
    public final String workspaceId;

    @JsonCreator
    public MvnScopeIds_1_1(String buildInvocationId, String workspaceId) {
        // The parent checks buildInvocationId first, so a null there fails before workspaceId is
        // examined.
        super(buildInvocationId);
        this.workspaceId = Preconditions.checkNotNull(workspaceId);
    }

    @Override
    public String toString() {
        return "MvnScopeIds_1_1{" +
            "workspaceId='" + workspaceId + '\'' +
            ", buildInvocationId='" + buildInvocationId + '\'' +
            '}';
    }
}
