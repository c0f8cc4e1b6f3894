package com.torronix.scan.model.event.dependency;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.ResultEvent;
import com.torronix.scan.model.event.dependency.Selection;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DependencyResult implements Reportable {

    public final boolean successful;
    public final List<Selection> components;
    public final List<ResultEvent> dependencies;

    public DependencyResult(boolean successful, List<Selection> components, List<ResultEvent> dependencies) {
        this.successful = successful;
        this.components = components;
        this.dependencies = dependencies;
    }

    @Override
    public String toString() {
        return "DependencyResult{" + "successful=" + successful + ", components=" + components + ", dependencies=" + dependencies + "}";
    }
}
