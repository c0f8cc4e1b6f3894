/*
 * Finishes a build's scan data once event capture is over. spoolAndCollect closes the spooler on
 * the worker, stops the worker and turns the outcome into a SpoolingResult. finishBuild then
 * discards, dumps, publishes or stores the spooled events, and each path either closes the event
 * stream or hands it to the EventStore. Spooling and capture failures are reported through
 * ErrorReporter together with version details.
 */
package com.torronix.scan.plugin.internal.spool;

import com.torronix.scan.agent.tool.BuildAgentInfo;
import com.torronix.scan.common.publish.ConnectionSpec;
import com.torronix.scan.plugin.internal.FeedbackReporter;
import com.torronix.scan.plugin.internal.StringUtils;
import com.torronix.scan.plugin.internal.api.AbstractTermsAgreement;
import com.torronix.scan.plugin.internal.api.PublishControl;
import com.torronix.scan.plugin.internal.api.ServerConfig;
import com.torronix.scan.plugin.internal.dump.DumpController;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.events.clock.EventClock;
import com.torronix.scan.plugin.internal.events.storage.EventStore;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.plugin.internal.logging.ErrorReporter;
import com.torronix.scan.plugin.internal.publish.ConnectionResolver;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.worker.BuildScanWorker;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class BuildScanFinalizer {

  public static final String OFFLINE_MESSAGE = "A build scan will not be published due to this build running offline.";

  public static void finishBuild(
    boolean shouldDump,
    FeedbackReporter feedbackReporter,
    EventClock eventClock,
    SpoolingResult spooling,
    EventStore storing,
    DumpController dumpController,
    PublishController publishController,
    PublishControl publishArbiter,
    BuildScanLogger logger,
    BuildAgentInfo buildAgentToolVersion,
    ServerConfig mutableBuildScanServer,
    AbstractTermsAgreement termsOfServiceValidator,
    boolean isOffline,
    boolean hasFailures
  ) {
    // Taken once, so that the dump and the store record the same finish time.
    long buildFinishedTimestamp = eventClock.now().timestamp;

    // The arbiter's message is reported before any decision, even when the data is then discarded.
    String publishArbiterMessage = publishArbiter.getFailureMessage();
    if (publishArbiterMessage != null) {
      feedbackReporter.report("\n" + publishArbiterMessage);
    }

    // Discarded events are closed without being stored. Only a spooling failure produces a report;
    // disabled publishing is silent apart from the arbiter message above.
    boolean discard = spooling.isFailed() || publishArbiter.isDisabled();
    if (discard) {
      closeQuietly(spooling.getEvents());
      if (spooling.isFailed()) {
        reportSpoolingFailures(logger, buildAgentToolVersion, spooling);
      }
    } else {
      if (isOffline) {
        feedbackReporter.report(OFFLINE_MESSAGE);
        // The publish is suppressed before shouldPublish is asked below.
        publishArbiter.suppressPublish();
      }

      // Dumping takes precedence over publishing: the events are dumped and then also stored
      // locally, both with the same timestamp.
      if (shouldDump) {
        dumpController.dump(buildFinishedTimestamp, spooling.getEvents());
        storeEvents(buildFinishedTimestamp, spooling.getEvents(), storing, logger);
      } else if (publishArbiter.shouldPublish(hasFailures)) {
        // A null spec means no connection could be resolved, so no publish is attempted and the
        // events fall through to local storage.
        ConnectionSpec connectionSpec = ConnectionResolver.resolveConnectionSpec(logger, mutableBuildScanServer.build(), termsOfServiceValidator);
        boolean published = connectionSpec != null && publishController.publish(connectionSpec, spooling);

        // The blank line follows publish output only when a connection was resolved.
        if (connectionSpec != null) {
          logger.lifecycle("");
        }

        // Events are dropped only after a successful publish; a failed publish keeps a local copy
        // through the store.
        if (published) {
          closeQuietly(spooling.getEvents());
        } else {
          storeEvents(buildFinishedTimestamp, spooling.getEvents(), storing, logger);
        }
      } else {
        storeEvents(buildFinishedTimestamp, spooling.getEvents(), storing, logger);
      }
    }
  }

  /**
   * A spooler error takes precedence over worker errors. For example, if close throws and the
   * worker reports two errors, the result is a spool failure and the two errors are dropped. An
   * interrupt while waiting is the only case that throws instead of returning.
   */
  public static SpoolingResult spoolAndCollect(BuildScanWorker worker, EventSpooler spooler) {
    EventStream events = null;
    Throwable spoolerError = null;
    try {
      // The cast selects the Supplier overload of runAndWait, so the spooler is closed by the
      // worker and its EventStream is returned.
      events = worker.runAndWait((Supplier<EventStream>) spooler::close);
    } catch (InterruptedException e) {
      // The worker is stopped before the interrupt is restored and the error is thrown.
      try {
        worker.stop();
      } catch (Exception stopError) {
        e.addSuppressed(stopError);
      }
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Error waiting for build scan event spooler to finish.", e);
    } catch (Throwable t) {
      // Every other throwable, Errors included, is recorded rather than rethrown, so the worker is
      // still stopped below.
      spoolerError = t;
    }

    List<Throwable> errors;
    try {
      // Stopping runs even after a spooler error; if the stop itself fails, the method throws and
      // returns no result.
      errors = worker.stop();
    } catch (Exception e) {
      throw new IllegalStateException("Error waiting for build scan worker to stop.", e);
    }

    if (spoolerError != null) {
      // Here runAndWait threw, so events was never assigned and there is nothing to close.
      return SpoolingResult.forSpoolFailure(spoolerError);
    }

    if (!errors.isEmpty()) {
      if (events != null) {
        // Events captured alongside worker errors are closed, because the result will not carry
        // them.
        StringUtils.closeQuietly(events);
      }
      return SpoolingResult.forCaptureFailures(errors);
    }

    return SpoolingResult.forEvents(events);
  }

  /**
   * Tolerates null and ignores any close failure, so callers can finish the build regardless.
   */
  public static void closeQuietly(EventStream eventStream) {
    if (eventStream != null) {
      try {
        eventStream.close();
      } catch (Exception e) {
        // ignore
      }
    }
  }

  /**
   * A null stream is skipped. A store failure is logged as a Failure line with the message only
   * and is not rethrown.
   */
  public static void storeEvents(long timestamp, EventStream eventStream, EventStore storing, BuildScanLogger logger) {
    if (eventStream != null) {
      try {
        storing.store(timestamp, eventStream);
      } catch (Exception e) {
        logger.log(BuildScanLogger.LogStyle.Failure, "Unable to store build scan data: " + e.getMessage());
      }
    }
  }

  /**
   * A spool failure takes precedence; capture failures are reported only when there is no spool
   * failure.
   */
  public static void reportSpoolingFailures(BuildScanLogger logger, BuildAgentInfo buildAgentToolVersion, SpoolingResult spooling) {
    Throwable spoolFailure = spooling.getSpoolFailure();
    if (spoolFailure != null) {
      reportSpoolFailure(logger, buildAgentToolVersion, spoolFailure);
    } else {
      List<? extends Throwable> captureFailures = spooling.getCaptureFailures();
      if (captureFailures != null) {
        reportCaptureFailures(logger, buildAgentToolVersion, captureFailures);
      }
    }
  }

  /**
   * Blank lines frame the report, and nothing is printed when error output is disabled.
   */
  private static void reportSpoolFailure(BuildScanLogger logger, BuildAgentInfo buildAgentToolVersion, Throwable spoolFailure) {
    if (logger.isErrorEnabled()) {
      logger.lifecycle("");
      logger.log(BuildScanLogger.LogStyle.Failure, "A build scan cannot be produced as an error occurred spooling the build data.");
      ErrorReporter.reportProblem(logger, buildAgentToolVersion, Collections.singleton(spoolFailure), "https://torronix.com/help/plugin");
      logger.lifecycle("");
    }
  }

  /**
   * Same framing as reportSpoolFailure, but it lists every capture failure in the report.
   */
  private static void reportCaptureFailures(BuildScanLogger logger, BuildAgentInfo buildAgentToolVersion, List<? extends Throwable> captureFailures) {
    if (logger.isErrorEnabled()) {
      logger.lifecycle("");
      logger.log(BuildScanLogger.LogStyle.Failure, "A build scan cannot be produced as an error occurred gathering build data.");
      ErrorReporter.reportProblem(logger, buildAgentToolVersion, captureFailures, "https://torronix.com/help/plugin");
      logger.lifecycle("");
    }
  }

  private BuildScanFinalizer() {
  }

}
