package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ConfigurationDetails implements Reportable {

    public final long id;
    public final String projectPath;
    public final String configurationName;
    public final String description;
    public final boolean visible;
    public final boolean transitive;

    public ConfigurationDetails(long id, String projectPath, String configurationName, String description, boolean visible, boolean transitive) {
        this.id = id;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.description = description;
        this.visible = visible;
        this.transitive = transitive;
    }

    @Override
    public String toString() {
        return "ConfigurationDetails{" + "id=" + id + ", projectPath=" + projectPath + ", configurationName=" + configurationName + ", description=" + description + ", visible=" + visible + ", transitive=" + transitive + "}";
    }
}
