/*
 * Reads the build-start, settings-evaluated and projects-loaded times from Gradle's internal build
 * profile, submits them through a LoadedEventsEmitter, then registers a ProjectsEvaluatedListener.
 * The internal classes are found reflectively through the class loader of the Gradle object's
 * class. The profile object is reached through the ProfileEventAdapter service's buildProfile
 * field. A missing class, service or field is logged at debug level and skips only the profile
 * events.
 */
package com.torronix.scan.plugin.internal.projectsevaluated;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.events.clock.EventClock;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public final class ProfileListenerInstaller {

  private static final Logger LOGGER = Logging.getLogger(ProfileListenerInstaller.class);

  private ProfileListenerInstaller() {}

  public static void install(EventWriter services, Gradle gradle) {
    ClassLoader pluginLoader = gradle.getClass().getClassLoader();
    String profileEventAdapterClassName = "org.gradle.profile.ProfileEventAdapter";
    Class profileEventAdapter = Reflect.findClass(profileEventAdapterClassName, pluginLoader);
    if (profileEventAdapter == null) {
      LOGGER.debug("Will not capture profile information due to class {} not being available", profileEventAdapterClassName);
    }
    String buildProfileClassName = "org.gradle.profile.BuildProfile";
    Class buildProfileStats = Reflect.findClass(buildProfileClassName, pluginLoader);
    if (buildProfileStats == null) {
      LOGGER.debug("Will not capture profile information due to class {} not being available", buildProfileClassName);
    } else {
      Object adapter = TypeFieldSpec.lookupService(gradle, profileEventAdapter);
      if (adapter == null) {
        LOGGER.debug("Will not capture profile information due to service {} not being available", profileEventAdapterClassName);
      } else {
        Object stats = Reflect.getFieldValue(adapter, "buildProfile", buildProfileStats);
        if (stats == null) {
          LOGGER.debug("Will not capture profile information due to 'buildProfile' attribute on service {} not being available", profileEventAdapterClassName);
        } else {
          // Timestamps recorded before the plugin was applied are read from Gradle's build profile
          EventClock clock = services.getClock();
          // Each profile field is read as a primitive long and turned by clock.issuePreInit into
          // an EventTime on the writer's clock, giving these earlier moments a place in the event
          // timeline.
          EventTime buildStarted = clock.issuePreInit(Reflect.getFieldValue(stats, "buildStarted", Long.TYPE));
          EventTime settingsEvaluated = clock.issuePreInit(Reflect.getFieldValue(stats, "settingsEvaluated", Long.TYPE));
          EventTime projectsLoaded = clock.issuePreInit(Reflect.getFieldValue(stats, "projectsLoaded", Long.TYPE));
          services.submit(new LoadedEventsEmitter(buildStarted, settingsEvaluated, projectsLoaded));
        }
      }
    }
    // The listener is added whether or not the profile events were submitted, so the
    // projects-evaluated event does not depend on the profile being available.
    gradle.addBuildListener(new ProjectsEvaluatedListener(services));
  }

}
