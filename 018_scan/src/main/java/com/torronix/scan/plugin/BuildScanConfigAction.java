/*
 * Wires the scan's capture components into a build once it is handed a ListenerRegistry. Every
 * registration below receives the same EventWriter, and most also get the Gradle version and the
 * registry itself. A ScanContext, a DaemonInfo and an IdMapper are made once per call and shared
 * by the registrations that take them. Besides adding listeners, it turns scan.* system properties
 * into user data through the UserDataSink before the environment and task listeners are attached.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.PluginVersionRegistry;
import com.torronix.scan.plugin.internal.capture.buildinfo.BuildInfo;
import com.torronix.scan.plugin.internal.buildstart.BuildStartedEvents;
import com.torronix.scan.plugin.internal.capture.buildcache.CacheActions;
import com.torronix.scan.plugin.internal.capture.codesource.CodeSourceReporter;
import com.torronix.scan.plugin.internal.codesource.ScanContext;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationReporter;
import com.torronix.scan.plugin.internal.daemon.DaemonInfo;
import com.torronix.scan.plugin.internal.daemon.DaemonStatusEmitter;
import com.torronix.scan.plugin.internal.dependencies.DependencyResolutionTracker;
import com.torronix.scan.plugin.internal.dependencies.ResolutionDataCollector;
import com.torronix.scan.plugin.internal.download.EnvironmentInfo;
import com.torronix.scan.plugin.internal.capture.evaluation.BuildScanDumper;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.android.HttpResponseInfo;
import com.torronix.scan.plugin.internal.projectsevaluated.ProfileListenerInstaller;
import com.torronix.scan.plugin.internal.capture.structure.ProjectStructureReporter;
import com.torronix.scan.plugin.internal.capture.tasks.TaskEventsRegistrar;
import com.torronix.scan.plugin.internal.testevents.BufferedOutput;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.userdata.UserDataSink;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.logging.LoggingClasses;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import java.util.Properties;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;

final class BuildScanConfigAction implements Action<ListenerRegistry> {

  /**
   * Source of the system properties scanned in execute; it is also passed to the build-started
   * registration.
   */
  private final EnvironmentInfo propertyHolder;
  private EventTime buildScanServices;
  private CacheActions scanTracker;
  private EventWriter propertyLookup;
  private FileRefFactory configuration;
  private GradleVersion2 options;
  private Project project;
  private LoggingClasses eventRecorder;
  private PluginVersionRegistry pluginVersions;
  private Gradle gradle;
  private BuildScanPlugin plugin;
  private UserDataSink tagAndLinkRecorder;
  private ResolutionDataCollector buildWatcher;

  BuildScanConfigAction(
    BuildScanPlugin plugin, Project project, GradleVersion2 options, Gradle gradle, EventWriter log, EventTime buildScanServices, FileRefFactory configuration, EnvironmentInfo propertyHolder, UserDataSink tagAndLinkRecorder, CacheActions scanTracker, LoggingClasses eventRecorder, PluginVersionRegistry pluginVersions, ResolutionDataCollector buildWatcher) {
    this.plugin = plugin;
    this.project = project;
    this.options = options;
    this.gradle = gradle;
    this.propertyLookup = log;
    this.buildScanServices = buildScanServices;
    this.configuration = configuration;
    this.propertyHolder = propertyHolder;
    this.tagAndLinkRecorder = tagAndLinkRecorder;
    this.scanTracker = scanTracker;
    this.eventRecorder = eventRecorder;
    this.pluginVersions = pluginVersions;
    this.buildWatcher = buildWatcher;
  }

  @Override
  public final void execute(ListenerRegistry listeners) {
    // Local aliases only; every call below reads fields through arg.
    BuildScanConfigAction arg = this;
    ListenerRegistry params = listeners;
    // One IdMapper serves the whole call. It is shared by two task registrations, the
    // buffered-output install and the cache-operation registration.
    IdMapper idMapper = BuildScanPlugin.getIdMapper();
    ScanContext scanContext = ScanContext.create(arg.project, arg.options);
    // Built with the class loader that loaded the Gradle instance, then shared by the
    // build-started and daemon-status registrations.
    DaemonInfo daemonInfo = DaemonInfo.create(arg.options, arg.gradle, arg.gradle.getClass().getClassLoader());
    FileRefFactory.register(arg.propertyLookup, arg.buildScanServices, arg.configuration.getFileRefs());
    BuildStartedEvents.register(arg.propertyLookup, arg.buildScanServices, arg.project, arg.propertyHolder, daemonInfo, arg.options);
    ProjectStructureReporter.register(arg.propertyLookup, arg.buildScanServices, arg.project, arg.configuration, arg.options, params);
    DaemonStatusEmitter.register(arg.propertyLookup, arg.buildScanServices, daemonInfo);
    // ConfigurationReporter is registered only when the running Gradle is 4.0 or newer; older
    // versions get no configuration events from it.
    if (arg.options.isAtLeast(GradleVersions.GRADLE_4_0)) {
      ConfigurationReporter.register(arg.propertyLookup, arg.buildScanServices, arg.gradle);
    }
    ProfileListenerInstaller.install(arg.propertyLookup, arg.gradle);
    Properties systemProperties = arg.propertyHolder.getSystemProperties();
    // Tags, links and custom values given as scan.tag.*, scan.link.* and scan.value.* system properties
    UserDataSink tagAndLink = arg.tagAndLinkRecorder;
    Properties systemProperties1 = systemProperties;
    // stringPropertyNames() covers only entries whose key and value are both strings, defaults
    // included. For example, -Dscan.tag.CI adds the tag CI whatever its value, and
    // -Dscan.value.branch=main adds the value branch=main. Names with none of the three prefixes
    // are skipped.
    for (String systemPropertyName : systemProperties.stringPropertyNames()) {
      if (systemPropertyName.startsWith("scan.tag.")) {
        String tag = systemPropertyName.substring("scan.tag.".length());
        tagAndLink.addTag(tag);
      } else if (systemPropertyName.startsWith("scan.link.")) {
        String name = systemPropertyName.substring("scan.link.".length());
        String url = systemProperties1.getProperty(systemPropertyName);
        tagAndLink.addLink(name, url);
      } else if (systemPropertyName.startsWith("scan.value.")) {
        String key = systemPropertyName.substring("scan.value.".length());
        String value = systemProperties1.getProperty(systemPropertyName);
        tagAndLink.addValue(key, value);
      }
    }

    EnvironmentInfo.attach(arg.propertyLookup, arg.gradle, arg.options, params, arg.scanTracker);

    // Three overloads of TaskEventsRegistrar.register are called in turn, each with a different
    // set of arguments; all three receive the registry.
    TaskEventsRegistrar.register(arg.propertyLookup, arg.options, params);

    TaskEventsRegistrar.register(arg.propertyLookup, arg.gradle, arg.options, idMapper, params);

    TaskEventsRegistrar.register(arg.propertyLookup, arg.options, idMapper, params);

    BufferedOutput.install(arg.propertyLookup, arg.gradle, arg.options, idMapper, params);

    BuildInfo.register(arg.propertyLookup, arg.gradle, arg.eventRecorder, arg.scanTracker);

    HttpResponseInfo.registerPluginListeners(arg.propertyLookup, arg.project, arg.options, params);

    // Hands the PluginVersionRegistry's recorder to the code-source registration, which can add
    // versions to that registry through record().
    CodeSourceReporter.register(arg.propertyLookup, arg.options, scanContext, arg.pluginVersions.getRecorder(), params, arg.project, arg.plugin);

    EventTime.register(arg.propertyLookup, arg.options, arg.configuration, params);

    BuildScanDumper.register(arg.propertyLookup, arg.gradle, arg.options, params);

    // Dependency tracking takes the project rather than the registry, along with the
    // ResolutionDataCollector stored at construction.
    DependencyResolutionTracker.track(arg.propertyLookup, arg.project, arg.buildWatcher);

    // Cache tasks and cache operations are registered separately; only the operations call needs
    // the IdMapper.
    CacheActions.registerCacheTasks(arg.propertyLookup, arg.options, params);
    CacheActions.registerCacheOperations(arg.propertyLookup, arg.options, idMapper, params);
  }
}
