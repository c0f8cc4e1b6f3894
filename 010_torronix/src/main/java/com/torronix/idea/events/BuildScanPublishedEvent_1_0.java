/*
 * Event reporting a published build scan, identified by its id and URI, which Jackson builds
 * through the annotated constructor. Equality and the hash code cover both fields, and toString
 * gives a readable form for logging.
 */
package com.torronix.idea.events;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.eventmodel.gradle.PluginVersion;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.net.URI;

@Keep
@PluginVersion(since = "4.1.1")
public class BuildScanPublishedEvent_1_0 implements IdeaEvent {

    public final String buildScanId;
    public final URI buildScanUri;

    @JsonCreator
    public BuildScanPublishedEvent_1_0(String buildScanId, URI buildScanUri) {
        this.buildScanId = buildScanId;
        this.buildScanUri = buildScanUri;
    }

    @Override
    public boolean equals(Object o) {
        // Both fields are dereferenced in equals and hashCode, so both are expected to be
        // non-null.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BuildScanPublishedEvent_1_0 that = (BuildScanPublishedEvent_1_0) o;
        return this.buildScanId.equals(that.buildScanId) &&
            this.buildScanUri.equals(that.buildScanUri);
    }

    @Override
    public int hashCode() {
        int result = buildScanId.hashCode();
        // Standard 31-multiplier combination that stays consistent with equals because it uses the
        // same two fields.
        result = 31 * result + buildScanUri.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BuildScanPublishedEvent_1_0{" +
            "buildScanId='" + buildScanId + '\'' +
            ", buildScanUri=" + buildScanUri +
            '}';
    }
}
