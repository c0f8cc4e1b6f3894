/*
 * Sends one ProjectsEvaluated event stamped with the EventTime given at construction.
 * ProjectsEvaluatedListener takes that time from the clock when Gradle reports that all projects
 * are evaluated.
 */
package com.torronix.scan.plugin.internal.projectsevaluated;

import com.torronix.scan.eventmodel.ProjectsEvaluated_1_0;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class ProjectsEvaluatedEmitter implements EventAction {

  private EventTime stream;

  ProjectsEvaluatedEmitter(EventTime stream) {
    this.stream = stream;
  }

  @Override
  public final void execute(EventHandler handler) {
    handler.send(stream, new ProjectsEvaluated_1_0());
  }

}
