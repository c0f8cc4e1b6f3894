/*
 * Deferred action that computes the project structure from the live root project only when the
 * handler executes it, then sends it with the stored time.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.api.Project;

final class ProjectStructurePublishedEvent implements EventAction {

    private EventTime state;
    private Project rootProject;
    private FileRefFactory fileRefFactory;

    ProjectStructurePublishedEvent(EventTime state, Project rootProject, FileRefFactory fileRefFactory) {
        this.state = state;
        this.rootProject = rootProject;
        this.fileRefFactory = fileRefFactory;
    }

    @Override
    public void execute(EventHandler handler) {
        // Because the tree is walked at execution time, it reflects the projects as they stand
        // then, not as they were at submit time.
        handler.send(state, ProjectStructureEvents.buildStructure(rootProject, fileRefFactory));
    }
}
