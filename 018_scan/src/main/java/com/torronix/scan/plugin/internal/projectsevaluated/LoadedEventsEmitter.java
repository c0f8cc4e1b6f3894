/*
 * Sends three milestones that happened before the plugin was applied: Gradle loaded, settings
 * evaluated and projects loaded. Each is sent with its own Timestamp, so it carries the time
 * captured earlier rather than the moment execute runs. ProfileListenerInstaller builds it from
 * values read from Gradle's build profile.
 */
package com.torronix.scan.plugin.internal.projectsevaluated;

import com.torronix.scan.eventmodel.GradleLoaded_1_0;
import com.torronix.scan.eventmodel.ProjectsLoaded_1_0;
import com.torronix.scan.eventmodel.SettingsEvaluated_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class LoadedEventsEmitter implements EventAction {

  private Timestamp buildStartedStream;
  private Timestamp settingsStream;
  private Timestamp projectsStream;

  LoadedEventsEmitter(Timestamp buildStartedStream, Timestamp settingsStream, Timestamp projectsStream) {
    this.buildStartedStream = buildStartedStream;
    this.settingsStream = settingsStream;
    this.projectsStream = projectsStream;
  }

  @Override
  public final void execute(EventHandler handler) {
    handler.send(buildStartedStream, new GradleLoaded_1_0());
    handler.send(settingsStream, new SettingsEvaluated_1_0());
    handler.send(projectsStream, new ProjectsLoaded_1_0());
  }

}
