/*
 * Deferred action that builds and sends the project structure from a completed load-projects
 * result, using the operation's finish time.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.initialization.LoadProjectsBuildOperationType;

class ProjectsLoadedEvent implements EventAction {
    private EventTime state;
    private LoadProjectsBuildOperationType.Result result;
    private ProjectsLoadedObserver observer;

    ProjectsLoadedEvent(ProjectsLoadedObserver observer, EventTime state, LoadProjectsBuildOperationType.Result result) {
        this.observer = observer;
        this.state = state;
        this.result = result;
    }

    @Override
    public void execute(EventHandler handler) {
        // The root project and build path come from the result, and the file-reference factory is
        // read from the observer that created this action.
        handler.send(state, ProjectStructureRegistrar.buildStructure(result.getRootProject(), observer.fileRefFactory, result.getBuildPath()));
    }
}
