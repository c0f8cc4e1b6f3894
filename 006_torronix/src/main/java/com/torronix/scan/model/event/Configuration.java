package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.DependencyResult;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Configuration implements Reportable {

    public final long id;
    public final String projectPath;
    public final String configurationName;
    public final DependencyResult result;

    public Configuration(long id, String projectPath, String configurationName, DependencyResult result) {
        this.id = id;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.result = result;
    }

    @Override
    public String toString() {
        return "Configuration{" + "id=" + id + ", projectPath=" + projectPath + ", configurationName=" + configurationName + ", result=" + result + "}";
    }
}
