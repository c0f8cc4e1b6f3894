package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildIdentity implements Reportable {

    public final String buildInvocationId;
    public final String workspaceId;
    public final String userId;

    public BuildIdentity(String buildInvocationId, String workspaceId, String userId) {
        this.buildInvocationId = buildInvocationId;
        this.workspaceId = workspaceId;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "BuildIdentity{" + "buildInvocationId=" + buildInvocationId + ", workspaceId=" + workspaceId + ", userId=" + userId + "}";
    }
}
