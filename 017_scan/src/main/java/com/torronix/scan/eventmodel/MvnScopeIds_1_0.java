/*
 * Immutable holder of the build invocation id, which must be non-null. MvnScopeIds_1_1 extends it
 * with a workspace id.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@MavenVersion
@MavenExtensionVersion
public class MvnScopeIds_1_0 implements EventData {
    public final String buildInvocationId;

    @JsonCreator
    public MvnScopeIds_1_0(String buildInvocationId) {
        // Rejects null at construction.
        this.buildInvocationId = Preconditions.checkNotNull(buildInvocationId);
    }

    @Override
    public String toString() {
        return "MvnScopeIds_1_0{" +
            "buildInvocationId='" + buildInvocationId + '\'' +
            '}';
    }
}
