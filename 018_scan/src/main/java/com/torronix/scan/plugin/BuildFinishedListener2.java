/*
 * Runs when Gradle reports that the build has finished. It records the outcome, closes the
 * captured event stream, and then either dumps the events or publishes them. The BuildClock held
 * in publishingDecider is the shared switch. Once isSynchronized() is true, the spool goes to
 * dumpSource and the preceding-plugin warning, version log and violation flush are skipped. That
 * flag may already be set, or markSynchronized() sets it here when shouldPublish rejects the
 * build. Every call that is handed the EventWriter runs before its close(). The SpoolResult that
 * close() returns feeds all later branches.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.BuildResultImpl;
import com.torronix.scan.plugin.internal.PluginVersionRegistry;
import com.torronix.scan.plugin.internal.PrecedingPluginsCheck;
import com.torronix.scan.plugin.internal.ScanLogger;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanExtensionProxy;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.capture.BuildScanData;
import com.torronix.scan.plugin.internal.capture.buildinfo.BuildInfo;
import com.torronix.scan.plugin.internal.capture.buildcache.CacheActions;
import com.torronix.scan.plugin.internal.clock.BuildClock;
import com.torronix.scan.plugin.internal.dependencies.ConfigurationResolutionStartedEmitter;
import com.torronix.scan.plugin.internal.dependencies.ResolutionDataCollector;
import com.torronix.scan.plugin.internal.capture.evaluation.BuildScanDumper;
import com.torronix.scan.plugin.internal.userdata.ViolationReporter;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.events.spool.SpoolResult;
import com.torronix.scan.plugin.internal.events.store.EventStore;
import com.torronix.scan.plugin.internal.logging.LogOutput;
import com.torronix.scan.plugin.internal.publish.PublishResult;
import com.torronix.scan.plugin.internal.publish.PublishStatus;
import com.torronix.scan.plugin.internal.publish.PublishStrategy;
import com.torronix.scan.plugin.internal.version.GradleVersion2;

import org.gradle.BuildAdapter;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;

final class BuildFinishedListener2 extends BuildAdapter {

  private BuildFinishedActions eventSink;
  /**
   * Supplies the clock for the finish time and, through close(), the spool of captured events; the
   * constructor stores its log argument here.
   */
  private EventWriter propertyLookup;
  private BuildScanExtensionProxy buildScanCallbacks;
  /**
   * Shared state queried throughout buildFinished; its synchronized, start-pending and
   * finish-pending flags choose between dumping and publishing.
   */
  private BuildClock publishingDecider;
  private GradleVersion2 options;
  private Gradle gradle;
  private ScanLogger scanLogger;
  private ResolutionDataCollector watcher;
  private BuildInfo buildResultHolder;
  private PrecedingPluginsCheck precedingPlugins;
  private PluginVersionRegistry pluginVersions;
  private ViolationReporter buildWatcher;
  private CacheActions tagAndLinkRecorder;
  private Project project;
  private BuildScanDumper dumpWriter;
  private PublishStrategy resultPublisher;
  private BuildScanPublishedActions urlPublisher;
  private LogOutput scanRecorder;
  private EventStore lifecycleReporter;

  BuildFinishedListener2(
    BuildFinishedActions eventSink,
    EventWriter log,
    BuildScanExtensionProxy buildScanCallbacks,
    BuildClock publishingDecider,
    GradleVersion2 options,
    Gradle gradle,
    ScanLogger scanLogger,
    ResolutionDataCollector watcher,
    BuildInfo buildResultHolder,
    PrecedingPluginsCheck precedingPlugins,
    PluginVersionRegistry pluginVersions,
    ViolationReporter buildWatcher,
    CacheActions tagAndLinkRecorder,
    Project project,
    BuildScanDumper dumpWriter,
    PublishStrategy resultPublisher,
    BuildScanPublishedActions urlPublisher,
    LogOutput scanRecorder,
    EventStore lifecycleReporter
  ) {
    this.eventSink = eventSink;
    this.propertyLookup = log;
    this.buildScanCallbacks = buildScanCallbacks;
    this.publishingDecider = publishingDecider;
    this.options = options;
    this.gradle = gradle;
    this.scanLogger = scanLogger;
    this.watcher = watcher;
    this.buildResultHolder = buildResultHolder;
    this.precedingPlugins = precedingPlugins;
    this.pluginVersions = pluginVersions;
    this.buildWatcher = buildWatcher;
    this.tagAndLinkRecorder = tagAndLinkRecorder;
    this.project = project;
    this.dumpWriter = dumpWriter;
    this.resultPublisher = resultPublisher;
    this.urlPublisher = urlPublisher;
    this.scanRecorder = scanRecorder;
    this.lifecycleReporter = lifecycleReporter;
  }

  @Override
  public final void buildFinished(org.gradle.BuildResult result) {
    // Listeners receive only the failure; Gradle's getFailure() is null for a successful build,
    // and that null is passed through unchanged.
    eventSink.execute(new BuildResultImpl(result.getFailure()));

    // Read before the listeners run and the writer closes, so both dump paths below record this
    // moment.
    long buildFinishTimestamp = propertyLookup.getClock().getTime().timing;

    buildScanCallbacks.markBuildFinished();

    // Only an unsettled state is decided here. A build that shouldPublish rejects is marked
    // synchronized, and an offline build that would publish gets a warning and lock() instead.
    if (!publishingDecider.isSynchronized()) {
      if (BuildScanPlugin.shouldPublish(result, options)) {
        if (gradle.getStartParameter().isOffline()) {
          scanLogger.warn("A build scan will not be published due to this build running offline.");
          publishingDecider.lock();
        }
      } else {
        publishingDecider.markSynchronized();
      }
    }

    ConfigurationResolutionStartedEmitter.register(propertyLookup, watcher);

    BuildScanData.publish(propertyLookup, result, buildResultHolder);

    // Skipped once synchronized, which includes a build marked so just above.
    if (!publishingDecider.isSynchronized()) {
      BuildScanPlugin.warnPrecedingPlugins(precedingPlugins, scanLogger);
      BuildScanPlugin.logPluginVersions(pluginVersions, scanLogger);
      buildWatcher.flush();
    }

    // Runs while the writer is still open; close() on the next line yields the spool.
    tagAndLinkRecorder.runPendingActions();

    SpoolResult spoolResult = propertyLookup.close();

    if (publishingDecider.isSynchronized()) {
      BuildScanPlugin.dumpSource(spoolResult.getSource());
    } else {
      // only a successfully published scan skips the fallback below
      boolean fallbackToDumpMode = true;

      // scan.dump is read as a boolean project option. When it is set, the spool is written
      // locally and no publish is attempted, but the fallback flag stays true.
      if (BuildScanPlugin.readBooleanOption("scan.dump", project, scanLogger)) {
        dumpWriter.dump(buildFinishTimestamp, spoolResult.getSource());
      } else {
        BuildClock buildClock = publishingDecider;
        // Publishes when a start is pending, or when a finish is pending and the build failed. For
        // example, finish-pending with a null failure skips publishing and leaves the fallback on.
        if (buildClock.isStartPending() || (buildClock.isFinishPending() && result.getFailure() != null)) {
          PublishResult publishResult = resultPublisher.publish(spoolResult);
          if (publishResult.status == PublishStatus.PUBLISHED) {
            fallbackToDumpMode = false;
            urlPublisher.execute(publishResult.scan);
          }

          // Printed after every publish attempt, whatever its status.
          scanRecorder.log("");
        }
      }

      if (fallbackToDumpMode) {
        // Reached after a dump, a skipped publish, or any status other than PUBLISHED.
        BuildScanPlugin.publishScan(buildFinishTimestamp, spoolResult.getSource(), lifecycleReporter);
      }
    }
  }

}
