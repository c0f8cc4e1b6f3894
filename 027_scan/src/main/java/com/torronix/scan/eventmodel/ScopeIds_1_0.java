/*
 * Event data carrying the build invocation, workspace and user identifiers, fixed at construction
 * since all three fields are final.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.8")
public class ScopeIds_1_0 implements EventData {

    public final String buildInvocationId;
    public final String workspaceId;
    public final String userId;

    /**
     * Jackson deserializes through this constructor; no argument is checked, so null identifiers
     * are stored as given.
     */
    @JsonCreator
    public ScopeIds_1_0(String buildInvocationId, String workspaceId, String userId) {
        this.buildInvocationId = buildInvocationId;
        this.workspaceId = workspaceId;
        this.userId = userId;
    }

}
