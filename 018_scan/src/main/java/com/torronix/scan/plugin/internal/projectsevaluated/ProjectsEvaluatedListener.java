/*
 * Build listener that, when Gradle finishes evaluating projects, takes the current time from the
 * writer's clock and submits a ProjectsEvaluatedEmitter carrying it. The other BuildAdapter
 * callbacks keep their empty defaults.
 */
package com.torronix.scan.plugin.internal.projectsevaluated;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.BuildAdapter;
import org.gradle.api.invocation.Gradle;

final class ProjectsEvaluatedListener extends BuildAdapter {

  private final EventWriter services;

  ProjectsEvaluatedListener(EventWriter services) {
    this.services = services;
  }

  public final void projectsEvaluated(Gradle gradle) {
    // The time is issued here, inside the callback, not later when the emitter runs.
    EventTime now = services.getClock().issueNow();
    services.submit(new ProjectsEvaluatedEmitter(now));
  }

}
