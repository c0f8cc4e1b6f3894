package com.torronix.scan.plugin.internal.buildstart;

import com.torronix.scan.plugin.internal.daemon.DaemonInfo;
import com.torronix.scan.plugin.internal.download.EnvironmentInfo;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.version.GradleVersion2;

import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;

public final class BuildStartedEvents {

  private BuildStartedEvents() {}

  public static void register(EventWriter services, EventTime now, Project project, EnvironmentInfo environmentInfo, DaemonInfo daemonInfo, GradleVersion2 gradleFeatures) {
    // Callers must pass the root project; the assert checks this only when assertions are enabled,
    // so a subproject otherwise goes through unnoticed.
    assert project.getRootProject() == project;
    Gradle gradle = project.getGradle();
    services.submit(new BuildStartedEmitter(now, gradle, project, daemonInfo, gradleFeatures, environmentInfo));
  }

}
