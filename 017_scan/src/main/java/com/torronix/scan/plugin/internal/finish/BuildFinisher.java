/*
 * Ends a build's scan handling by collecting the spooled events from the background worker, then
 * deciding whether they are discarded, dumped and stored, published, or stored locally.
 * spoolEvents runs first and returns a SpoolingResult that finishBuild consumes; on each path
 * finishBuild either closes the event stream or passes it to the event store or dump controller.
 * Spool and capture failures are reported to the terminal logger rather than thrown. A worker that
 * cannot be stopped, or an interrupted wait, surfaces as IllegalStateException.
 */
package com.torronix.scan.plugin.internal.finish;

import com.torronix.scan.agent.tool.BuildAgentToolVersion;
import com.torronix.scan.client.transport.ConnectionSpec;
import com.torronix.scan.plugin.internal.FeedbackReporter;
import com.torronix.scan.plugin.internal.IoUtils;
import com.torronix.scan.plugin.internal.api.MutableBuildScanServer;
import com.torronix.scan.plugin.internal.api.PublishArbiter;
import com.torronix.scan.plugin.internal.api.TermsOfServiceValidator;
import com.torronix.scan.plugin.internal.dump.EventDumpController;
import com.torronix.scan.plugin.internal.events.SpooledEvents;
import com.torronix.scan.plugin.internal.events.clock.EventClock;
import com.torronix.scan.plugin.internal.events.store.EventStore;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.plugin.internal.logging.ErrorReporter;
import com.torronix.scan.plugin.internal.publish.ConnectionSpecFactory;
import com.torronix.scan.plugin.internal.publish.ProxyFilter;
import com.torronix.scan.plugin.internal.worker.BuildScanWorker;

import java.util.Collections;
import java.util.List;

public final class BuildFinisher {
    public static void finishBuild(boolean dump, FeedbackReporter logger, EventClock eventClock, SpoolingResult spooledResult,
                                   EventStore eventStore, EventDumpController eventDumpController,
                                   ProxyFilter publishController, PublishArbiter publishState, BuildScanLogger termOutLogger, BuildAgentToolVersion buildAgent, MutableBuildScanServer buildScanServer,
                                   TermsOfServiceValidator termsOfServiceValidator, boolean isOffline, boolean buildOutputFailure) {
        // The timestamp is read once so the dump and any stored copy carry the same finish time.
        long finishTimestamp = eventClock.now().timestamp;

        String processMessage = publishState.getMessage();
        if (processMessage != null) {
            logger.report("\n" + processMessage);
        }

        // A spool or capture failure, or an arbiter decision to discard, drops the events
        // entirely: they are closed and never stored or published.
        boolean captureFailure = spooledResult.hasFailure() || publishState.shouldDiscard();

        if (captureFailure) {
            closeQuietly(spooledResult.getEvents());
            // Discards requested by the arbiter are silent; only real spool or capture failures
            // produce terminal output.
            if (spooledResult.hasFailure()) {
                reportSpoolFailures(termOutLogger, buildAgent, spooledResult);
            }
        } else {
            if (isOffline) {
                logger.report("A build scan will not be published due to this build running offline.");
                // The offline mark is set before shouldPublish is consulted below, and the events
                // still reach the dump or store branches.
                publishState.markOffline();
            }

            if (dump) {
                // A dump run sends the events to the dump controller and also stores them, and no
                // publish is attempted.
                eventDumpController.dump(finishTimestamp, spooledResult.getEvents());
                storeEvents(finishTimestamp, spooledResult.getEvents(), eventStore, termOutLogger);
            } else if (publishState.shouldPublish(buildOutputFailure)) {
                ConnectionSpec connectionSpec = ConnectionSpecFactory.create(termOutLogger, buildScanServer.getServer(), termsOfServiceValidator);
                // Without a connection specification, matches is skipped and the events fall
                // through to local storage.
                boolean publishAttempted = connectionSpec != null && publishController.matches(connectionSpec, spooledResult);
                if (connectionSpec != null) {
                    termOutLogger.info("");
                }
                // Events handed to the publisher are only closed; when publishing was not
                // attempted or matches returned false, they are kept in the event store instead.
                if (publishAttempted) {
                    closeQuietly(spooledResult.getEvents());
                } else {
                    storeEvents(finishTimestamp, spooledResult.getEvents(), eventStore, termOutLogger);
                }
            } else {
                storeEvents(finishTimestamp, spooledResult.getEvents(), eventStore, termOutLogger);
            }
        }
    }

    /**
     * Reports at most one kind of failure: a spool failure takes precedence, and capture failures
     * are only reported when there was none.
     */
    public static void reportSpoolFailures(BuildScanLogger logger, BuildAgentToolVersion buildAgent, SpoolingResult result) {
        Throwable spoolError = result.getSpoolFailure();
        if (spoolError != null) {
            reportSpoolError(logger, buildAgent, spoolError);
        } else {
            List<? extends Throwable> captureErrors = result.getCaptureFailures();
            if (captureErrors != null) {
                reportCaptureErrors(logger, buildAgent, captureErrors);
            }
        }
    }

    /**
     * Waits for the worker to run the spooler, then stops the worker whatever the wait produced.
     * Precedence of outcomes: an interruption throws, then an uncaught spool failure, then worker
     * errors, then the spooled events.
     */
    public static SpoolingResult spoolEvents(BuildScanWorker buildScanWorker, EventSpooler buildScanEventSpooler) {
        SpooledEvents eventStream = null;
        Throwable uncaughtFailure = null;
        InterruptedException interruption = null;
        try {
            eventStream = buildScanWorker.await(buildScanEventSpooler::spool);
        } catch (InterruptedException e) {
            interruption = e;
        } catch (Throwable t) {
            uncaughtFailure = t;
        }
        List<Throwable> workerErrors;
        try {
            workerErrors = buildScanWorker.stop();
        } catch (Exception e) {
            // The interrupt flag is restored before throwing so callers higher up can still see
            // the interruption.
            if (interruption != null) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("Error waiting for build scan worker to stop.", e);
        }
        if (interruption != null) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Error waiting for build scan event spooler to finish.", interruption);
        }

        if (uncaughtFailure != null) {
            return SpoolingResult.ofSpoolFailure(uncaughtFailure);
        } else if (!workerErrors.isEmpty()) {
            // The capture-failure result carries no stream, so a stream the spooler did produce is
            // closed here.
            if (eventStream != null) {
                IoUtils.close(eventStream);
            }
            return SpoolingResult.ofCaptureFailures(workerErrors);
        } else {
            return SpoolingResult.of(eventStream);
        }
    }

    public static void closeQuietly(SpooledEvents eventStream) {
        try {
            // Null is accepted because failed spooling results may carry no stream.
            if (eventStream != null) {
                eventStream.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void storeEvents(long timestamp, SpooledEvents spooledEvents, EventStore eventRepository, BuildScanLogger termOutLogger) {
        // Nothing is stored when there is no stream; a failing store becomes a failure line and is
        // not rethrown, so build completion carries on.
        if (spooledEvents != null) {
            try {
                eventRepository.store(timestamp, spooledEvents);
            } catch (Exception e) {
                termOutLogger.log(BuildScanLogger.Style.Failure, "Unable to store build scan data: " + e.getMessage());
            }
        }
    }

    private static void reportSpoolError(BuildScanLogger logger, BuildAgentToolVersion buildAgent, Throwable captureError) {
        // All output, including the blank separator lines around the error report, is skipped when
        // the logger is disabled.
        if (logger.isEnabled()) {
            logger.info("");
            logger.log(BuildScanLogger.Style.Failure, "A build scan cannot be produced as an error occurred spooling the build data.");
            ErrorReporter.report(logger, buildAgent, Collections.singleton(captureError), "https://docs.example/help/plugin");
            logger.info("");
        }
    }

    private static void reportCaptureErrors(BuildScanLogger logger, BuildAgentToolVersion buildAgent, List<? extends Throwable> captureErrors) {
        if (logger.isEnabled()) {
            logger.info("");
            logger.log(BuildScanLogger.Style.Failure, "A build scan cannot be produced as an error occurred gathering build data.");
            ErrorReporter.report(logger, buildAgent, captureErrors, "https://docs.example/help/plugin");
            logger.info("");
        }
    }
}
