package com.torronix.scan.plugin.internal.buildstart;

import com.torronix.scan.plugin.internal.daemon.DaemonInfo;
import com.torronix.scan.plugin.internal.download.EnvironmentInfo;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.worker.Worker;

import org.gradle.api.invocation.Gradle;

public final class BuildStartedEvents {

  private BuildStartedEvents() {}

  /**
   * The events are written on the worker, in the order the emitter sends them, after the events
   * queued before.
   */
  public static void register(Worker worker, EventSink sink, Timestamp now, Gradle gradle, EnvironmentInfo environmentInfo, DaemonInfo daemonInfo, GradleVersion2 gradleFeatures) {
    worker.enqueue(sink, new BuildStartedEmitter(now, gradle, daemonInfo, gradleFeatures, environmentInfo)::execute);
  }

}
