package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class MojoExecutionEvent implements Reportable {

    public final long id;
    public final String name;
    public final String executionId;
    public final long projectId;
    public final String mojoClassName;
    public final long pluginId;
    public final String buildPhase;

    public MojoExecutionEvent(long id, String name, String executionId, long projectId, String mojoClassName, long pluginId, String buildPhase) {
        this.id = id;
        this.name = name;
        this.executionId = executionId;
        this.projectId = projectId;
        this.mojoClassName = mojoClassName;
        this.pluginId = pluginId;
        this.buildPhase = buildPhase;
    }

    @Override
    public String toString() {
        return "MojoExecutionEvent{" + "id=" + id + ", name=" + name + ", executionId=" + executionId + ", projectId=" + projectId + ", mojoClassName=" + mojoClassName + ", pluginId=" + pluginId + ", buildPhase=" + buildPhase + "}";
    }
}
