/*
 * Builds a zip support bundle for the installation reached through the inherited Kubernetes
 * client. By default it port-forwards to the operator service and has OperatorSupportBundleClient
 * write a bundle into the destination directory. It then reopens that zip and adds the
 * post-actions and the local generation log. With --skip-operator, or when the operator path
 * throws, it runs pre- and post-actions locally and streams each one into a new zip. A single
 * SupportBundleGenerationContext, closed when execute ends, holds the options and a
 * SupportActionExecutionContext whose log and recorded failures are shared by both paths.
 */
package com.torronix.enterprise.admincli.supportbundle;

import com.torronix.develocity.kubernetes.client.supportbundle.ActionSet;
import com.torronix.develocity.kubernetes.client.supportbundle.BundleFileNames;
import com.torronix.develocity.kubernetes.client.supportbundle.ExecutionEnvironment;
import com.torronix.develocity.kubernetes.client.supportbundle.GenerationSettings;
import com.torronix.develocity.kubernetes.client.supportbundle.SupportActionExecutionContext;
import com.torronix.develocity.kubernetes.client.supportbundle.SupportBundleGenerationContext;
import com.torronix.develocity.kubernetes.client.supportbundle.SupportBundleZipStreamer;
import com.torronix.develocity.kubernetes.client.supportbundle.action.SupportAction;
import com.torronix.develocity.kubernetes.client.supportbundle.progress.ProgressObserver;
import com.torronix.enterprise.admincli.BaseKubernetesAdminCliCommand;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.kubernetes.client.operations.PodOperations;
import com.torronix.enterprise.kubernetes.client.operations.PortForward;
import com.torronix.logging.init.LogAppenders;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.fabric8.kubernetes.api.model.Service;
import io.fabric8.kubernetes.api.model.ServicePort;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import picocli.CommandLine;

import ratpack.util.Exceptions;

@CommandLine.Command(
    name = "support-bundle",
    description = {
        "Create a support bundle for sending to Gradle support",
        "",
        "Bundle is a Zip file saved by default in the current working directory."
    }
)
public final class SupportBundleCommand extends BaseKubernetesAdminCliCommand {

    // Prefix of the final progress line in both generation paths, followed there by the bundle
    // path.
    private static final String savedMessagePrefix = "Support bundle saved to ";

    // resolveDestinationDirectory reads outputDirectory from this group and expands a leading
    // tilde in it.
    @CommandLine.ArgGroup
    private final DirectoryOptions directoryOptions = new DirectoryOptions();

    private static class DirectoryOptions {
        @CommandLine.Option(
            names = {"-d", "--directory"},
            paramLabel = "<output-directory>",
            defaultValue = ".",
            description = "Directory to write the generated bundle zip file to.",
            showDefaultValue = CommandLine.Help.Visibility.NEVER
        )
        private Path outputDirectory;
    }

    // When true, the execution context is given console.out() as its output stream; see
    // createGenerationContext.
    @CommandLine.Option(
        names = "--verbose",
        defaultValue = "false",
        description = "Prints the bundle generation log to standard output.",
        hidden = true
    )
    private Boolean verbose;

    // When set, execute calls generateLocally directly. Otherwise local generation only happens as
    // a fallback after the operator path throws.
    @CommandLine.Option(
        names = "--skip-operator",
        description = {
            "Trigger support bundle generation without the use of the Develocity Operator.",
            "Generate it locally, instead. Some data won't be captured in that mode.",
            "It's useful if generation through the Operator fails."
        },
        defaultValue = "false"
    )
    private Boolean skipOperator;

    // The empty default becomes an empty path. createGenerationContext drops it to Optional.empty
    // because its string form is blank.
    @CommandLine.Option(
        names = "--debug-files-directory",
        defaultValue = "",
        showDefaultValue = CommandLine.Help.Visibility.NEVER,
        hidden = true
    )
    private Path debugFilesDirectory;

    // Passed unchanged into both the generation context and the operator request; this class does
    // nothing special with zero or negative durations.
    @CommandLine.Option(
        names = "--fetch-logs-max-time",
        description = {
            "The maximum time allowed for collecting log messages into the support bundle.",
            "Accepted values are in ISO-8601 duration format PnDTnHnMn.nS.",
            "If omitted, it defaults to PT30M (30 minutes) and if the duration",
            "is zero or a negative value, the export of log messages is skipped completely.",
            "For example `--fetch-logs-max-time=PT20M` will stop gathering logs after 20 minutes."
        },
        defaultValue = "PT30M",
        paramLabel = "<period>"
    )
    private Duration fetchLogsMaxTime;

    @CommandLine.Option(
        names = "--fetch-metrics-max-time",
        description = {
            "The maximum time allowed for collecting metrics into the support bundle.",
            "Accepted values are in ISO-8601 duration format PnDTnHnMn.nS.",
            "If omitted, it defaults to PT30M (30 minutes) and if the duration",
            "is zero or a negative value, the export of metrics is skipped completely.",
            "For example `--fetch-metrics-max-time=PT20M` will stop gathering metrics after 20 minutes."
        },
        defaultValue = "PT30M",
        paramLabel = "<period>"
    )
    private Duration fetchMetricsMaxTime;

    // Like the time limits, both include flags are copied into the generation context and into the
    // operator request.
    @CommandLine.Option(
        names = "--include-proxy-access-log",
        defaultValue = "false",
        description = {
            "The proxy access log contains extensive details that significantly slow down",
            "support bundle generation. It's usually unnecessary for most support cases, except",
            "when troubleshooting request routing issues that result in HTTP 400 or 500 status codes.",
            "To include the proxy access log in the support bundle, specify this option."
        }
    )
    private boolean includeProxyAccessLog;

    @CommandLine.Option(
        names = "--include-build-insight-metrics",
        defaultValue = "false",
        description = {
            "Include build insight metrics data (performance dashboard and trends data) in the support bundle.",
            "Build insight metrics are not included by default."
        }
    )
    private boolean includeBuildInsightMetrics;

    // Empty unless given. The Optional is forwarded as is to both paths, so the per-data-kind
    // defaults are not applied in this class.
    @CommandLine.Option(
        names = "--since-time",
        description = {
            "Overrides the default start time of the collection period for data",
            "(such as logs or metrics stored in object storage) in a support bundle.",
            "Time limits apply regardless of the value you enter:",
            "   - Logs: Maximum of 7 days",
            "   - Metrics: Maximum of 30 days",
            "This start time setting applies uniformly to all data collections.",
            "The format should be a RFC3339 timestamp, for example: ",
            "2023-12-24T10:00:00Z (UTC timezone) or 2023-12-23T17:30:00+05:00 (UTC+5 timezone).",
            "If left blank, the following default start times will be used:",
            "   - Logs: 7 days ago",
            "   - Proxy access log: 12 hours ago",
            "   - Metrics: 30 days ago"
        },
        paramLabel = "<since>"
    )
    private Optional<Instant> sinceTime = Optional.empty();

    @CommandLine.Option(
        names = "--until-time",
        description = {
            "Overrides the default end time of the collection period for data",
            "(such as logs or metrics) in a support bundle.",
            "When specified, this value applies to all data collections uniformly.",
            "The format should be a RFC3339 timestamp, for example: ",
            "2023-12-24T10:00:00Z (UTC timezone) or 2023-12-23T17:30:00+05:00 (UTC+5 timezone).",
            "If left blank, the current time ('now') will be used as the end time."
        },
        paramLabel = "<until>"
    )
    private Optional<Instant> untilTime = Optional.empty();

    // Only the file's existence matters: hostTestFileExists turns it into the boolean passed to
    // the generation context.
    @CommandLine.Option(names = "--installation-host-test-file", hidden = true, defaultValue = "/etc/rancher/k3s/k3s.yaml")
    private Path installationHostTestFile;

    // Looked up by generateViaOperator, whose port numbered 8085 is the one forwarded.
    private static final String operatorServiceName = "gradle-enterprise-operator";

    // Anchored at the start, so only a leading tilde is expanded. With user.home set to /home/ops,
    // "~/bundles" becomes "/home/ops/bundles", while "a/~" is left as it is.
    private static final Pattern tildePattern = Pattern.compile("^~");

    @Override
    protected void execute() {
        // The generation context is closed when execute returns or throws, after whichever path
        // ran.
        try (SupportBundleGenerationContext generationContext = createGenerationContext()) {
            PodOperations podOperations = podOperations();
            SupportActionExecutionContext supportActionExecutionContext = generationContext.executionContext();
            ConsoleProgressSink progressSink = new ConsoleProgressSink(console, supportActionExecutionContext);
            if (skipOperator) {
                generateLocally(generationContext, progressSink);
            } else {
                // Any Exception from the operator path triggers the fallback: this includes a
                // missing service or port and an invalid destination directory. The exception is
                // first recorded in the execution context; Errors are not caught here.
                try {
                    generateViaOperator(podOperations, progressSink, generationContext);
                } catch (Exception e) {
                    supportActionExecutionContext.recordFailure(e);
                    logProgress("Failed to generate support bundle using Operator. Check Operator logs for details.",
                        supportActionExecutionContext);
                    logProgress("Falling back to local support bundle generation.", supportActionExecutionContext);
                    // A new progress sink over the same execution context drives the local run, so
                    // the recorded failure and earlier log lines stay in that context.
                    generateLocally(
                        generationContext,
                        new ConsoleProgressSink(console, supportActionExecutionContext));
                }
            }
        }
    }

    private void generateViaOperator(
        PodOperations podOperations,
        ConsoleProgressSink progressSink,
        SupportBundleGenerationContext supportBundleGenerationContext
    ) throws IOException {
        // Throws if the operator service is missing or has no port numbered 8085. The first
        // matching port is the one forwarded.
        Service service = podOperations.findService(operatorServiceName)
            .orElseThrow(() -> new RuntimeException("Service " + operatorServiceName + " not found"));

        // port of the operator service
        ServicePort localPort = service.getSpec().getPorts().stream()
            .filter(port -> 8085 == port.getPort())
            .findFirst().orElseThrow(() -> new RuntimeException("Service port " + operatorServiceName + " not found"));

        // One UTC clock feeds both the bundle file name and the client.
        Clock clock = Clock.systemUTC();
        String bundleFileName = new BundleFileNames(clock).fileNameFor(installation().name());
        // Absolute, normalised path inside the validated destination directory. The client is told
        // to write the bundle there, and finalizeBundle reopens the same path.
        Path finalBundleDestination = resolveDestinationDirectory().resolve(bundleFileName).normalize();

        // The port forward is closed as soon as generate returns, before finalizeBundle touches
        // the file, so the post-actions run without it.
        try (PortForward port = podOperations.portForward(service, localPort)) {
            // Each request carries a fresh random UUID string, together with the time window,
            // limits and include flags from the command line.
            new OperatorSupportBundleClient(progressSink, console, clock).generate(new OperatorSupportBundleClient.Request(
                port.localAddress(),
                finalBundleDestination,
                UUID.randomUUID().toString(),
                sinceTime,
                untilTime,
                fetchLogsMaxTime,
                fetchMetricsMaxTime,
                includeProxyAccessLog,
                includeBuildInsightMetrics
            ));
        }
        finalizeBundle(supportBundleGenerationContext, finalBundleDestination);
    }

    // Reopens the bundle written by the operator path to add the locally run post-actions and the
    // accumulated generation log. Once the zip is closed, it hands the file to
    // io.handleOutputFile.
    private void finalizeBundle(
        SupportBundleGenerationContext supportBundleGenerationContext,
        Path supportBundleDestination
    ) throws IOException {

        SupportActionExecutionContext supportActionExecutionContext = supportBundleGenerationContext.executionContext();

        Map<String, String> env = Map.of();
        // A "jar:" URI over the file's URI selects the zip file-system provider. With an empty
        // environment, and so no "create" flag, the bundle must already exist at that path.
        URI uri = URI.create("jar:" + supportBundleDestination.toUri());
        try (FileSystem fileSystem = FileSystems.newFileSystem(uri, env)) {

            logProgress("Capturing additional information", supportActionExecutionContext);
            // Each post-action is written into the entry named by its outputPath. A failing action
            // only leaves a debug stack trace, so the remaining actions still run.
            supportActionFactory()
                .createPostActions(supportBundleGenerationContext)
                .actions()
                .forEach(action -> {
                    Path pathInZipFile = fileSystem.getPath(action.outputPath());
                    ensureParentDirectory(pathInZipFile, supportActionExecutionContext);
                    runActionIntoBundle(action, pathInZipFile, supportActionExecutionContext);
                });

            logProgress("Support bundle generation completed", supportActionExecutionContext);
            // APPEND without CREATE needs an existing support-bundle-generation.log entry in the
            // zip; the local log text is added after its contents.
            Files.write(
                fileSystem.getPath("support-bundle-generation.log"),
                supportActionExecutionContext.logContent(), StandardOpenOption.APPEND);

            // Logged after the log entry was written, so this line reaches the console and the
            // execution context but not the bundle's log file.
            logProgress(savedMessagePrefix + supportBundleDestination, supportActionExecutionContext);

        }
        // Runs only after the zip file system is closed, which is when the zip provider writes the
        // changes to disk.
        io.handleOutputFile(supportBundleDestination);
    }

    // Opens the entry with CREATE and APPEND, so output for a path that already exists in the
    // bundle is added to it rather than replacing it. Every Throwable, Errors included, is caught
    // and only its stack trace goes to the debug log, so one broken action cannot end
    // finalizeBundle.
    private static void runActionIntoBundle(
        SupportAction action,
        Path pathInZipFile,
        SupportActionExecutionContext actionExecutionContext
    ) {
        try (OutputStream zipFileStream = Files.newOutputStream(
            pathInZipFile,
            StandardOpenOption.CREATE,
            StandardOpenOption.APPEND)) {

            action.writeTo(actionExecutionContext, zipFileStream);
        } catch (Throwable e) {
            var stackTraceStr = ExceptionUtils.getStackTrace(e);
            actionExecutionContext.debug(stackTraceStr);
        }
    }

    // Creates a missing parent entry for an action's output path inside the zip, and does nothing
    // for a null parent such as that of a top-level name. Files.createDirectory makes one level
    // only: for "logs/pods/a.txt" with "logs" absent it throws. The stack trace then goes to the
    // debug log, and the later write to that path fails and is logged the same way.
    private static void ensureParentDirectory(Path pathInZipFile, SupportActionExecutionContext actionExecutionContext) {
        Path parentDir = pathInZipFile.getParent();
        if (parentDir != null && Files.notExists(parentDir)) {
            try {
                Files.createDirectory(parentDir);
            } catch (Throwable e) {
                String stackTraceStr = ExceptionUtils.getStackTrace(e);
                actionExecutionContext.debug(stackTraceStr);
            }
        }
    }

    // Streams every pre- and post-action into a new zip in the destination directory, reporting
    // progress per action. The file is reported only when at least one entry was written.
    private void generateLocally(
        SupportBundleGenerationContext supportBundleGenerationContext,
        ProgressObserver supportActionExecutionObserver
    ) {

        SupportActionExecutionContext supportActionExecutionContext = supportBundleGenerationContext.executionContext();

        ActionSet preActions = supportActionFactory().createPreActions(supportBundleGenerationContext);
        ActionSet postActions = supportActionFactory().createPostActions(supportBundleGenerationContext);

        // Insertion order puts the post-actions first and then the pre-actions. An action equal to
        // one already added keeps its first position and runs once.
        LinkedHashSet<SupportAction> actions = new LinkedHashSet<>(postActions.actions());
        actions.addAll(preActions.actions());

        try {
            // The appender copies fabric8 log events into the execution context's debug log while
            // the actions run.
            var appender = createLogAppender(supportActionExecutionContext);

            var outputFileName = new BundleFileNames(Clock.systemUTC()).fileNameFor(installation().name());
            SupportBundleZipStreamer zipFileStreamer = createBundleStreamer(outputFileName, supportActionExecutionContext);
            AutoCloseable closeLoggingFabric8Actions = LogAppenders.attach("io.fabric8", Level.INFO, appender, false);
            // Both resources are closed in reverse order when the loop ends: the fabric8 log
            // attachment first, then the zip streamer.
            try (zipFileStreamer; closeLoggingFabric8Actions) {

                // The observer gets the total first. Before each action runs, it gets
                // actionStarted and then the action's own progress report.
                supportActionExecutionObserver.actionsPlanned(actions.size());
                for (SupportAction action : actions) {
                    supportActionExecutionObserver.actionStarted();
                    action.reportProgress(supportActionExecutionObserver);
                    // runActionSafely swallows each action's failure, so the loop always reaches
                    // every action.
                    runActionSafely(zipFileStreamer, action, supportActionExecutionContext);
                }
            }
            // Checked after the streamer is closed. If no action produced an entry, nothing is
            // handed to io and no saved message is logged.
            if (zipFileStreamer.hasEntries()) {
                Path outputFile = zipFileStreamer.path();
                io.handleOutputFile(outputFile);
                logProgress(savedMessagePrefix + outputFile, supportActionExecutionContext);
            }
        } catch (Exception e) {
            // Checked exceptions, for example from creating the streamer, are rethrown unchecked
            // because execute declares none.
            throw Exceptions.uncheck(e);
        } finally {
            // Both action sets are cleaned up whether generation succeeded or threw, pre-actions
            // first.
            preActions.cleanup();
            postActions.cleanup();
        }
    }

    // Sends each progress message both to the execution context's info log and to the console.
    private void logProgress(String message, SupportActionExecutionContext supportActionExecutionContext) {
        supportActionExecutionContext.info(message);
        console.printProgress(message);
    }

    // Builds an anonymous log4j appender with no filter or layout and with ignoreExceptions true.
    // It turns each event into "LEVEL logger message", for example "INFO io.fabric8.Foo watching
    // pods", and appends the stack trace directly when the message carries a throwable. The result
    // is stored as a debug entry in the execution context.
    private static Appender createLogAppender(SupportActionExecutionContext supportActionExecutionContext) {
        return new AbstractAppender("support-bundle-generation-appender", null, null, true, new Property[0]) {
            @Override
            public void append(LogEvent event) {
                StringBuilder sb = new StringBuilder();
                sb.append(event.getLevel().name()).append(" ");
                sb.append(event.getLoggerName()).append(" ");
                sb.append(event.getMessage().getFormattedMessage());
                if (event.getMessage().getThrowable() != null) {
                    sb.append(ExceptionUtils.getStackTrace(event.getMessage().getThrowable()));
                }
                String logMsg = sb.toString();
                supportActionExecutionContext.debug(logMsg);
            }
        };
    }

    // Streams one action into the zip and turns any Throwable into log entries. The action's
    // output path is logged at info; the stack trace is logged at info when debug is enabled and
    // at debug otherwise.
    private void runActionSafely(
        SupportBundleZipStreamer zipFileStreamer,
        SupportAction supportAction,
        SupportActionExecutionContext supportActionExecutionContext
    ) {
        try {
            zipFileStreamer.stream(supportAction);
        } catch (Throwable e) {
            String message = "Error while running action with output path '" + supportAction.outputPath();
            supportActionExecutionContext.info(message);
            String stackTraceStr = ExceptionUtils.getStackTrace(e);
            if (isDebugEnabled()) {
                supportActionExecutionContext.info(stackTraceStr);
            } else {
                supportActionExecutionContext.debug(stackTraceStr);
            }
        }
    }

    // Expands a leading tilde, then requires the path to exist and to be a directory, exiting with
    // a usage error otherwise. The result is absolute and normalised: "./out/../bundles" run from
    // /work becomes /work/bundles. Both generation paths call this separately, so the checks run
    // again on fallback.
    private Path resolveDestinationDirectory() {
        String dir = directoryOptions.outputDirectory.toString();
        dir = tildePattern.matcher(dir).replaceFirst(Matcher.quoteReplacement(System.getProperty("user.home")));
        Path destinationDir = Path.of(dir);
        if (Files.notExists(destinationDir)) {
            throw ExitException.usageError("Destination directory " + destinationDir.toAbsolutePath() + " doesn't exist.\nYou should provide an existing directory.");
        }
        if (!Files.isDirectory(destinationDir)) {
            throw ExitException.usageError("Destination " + destinationDir.toAbsolutePath() + " is not a directory.\nYou should provide a directory.");
        }
        return destinationDir.toAbsolutePath().normalize();
    }

    // The bundle path is the validated destination directory resolved against the given file name.
    private SupportBundleZipStreamer createBundleStreamer(String outputBundleFilename, SupportActionExecutionContext executionContext) throws IOException {

        return new SupportBundleZipStreamer(
            resolveDestinationDirectory().resolve(outputBundleFilename),
            executionContext
        );
    }

    // Gathers the command options into one context. The environment is ADMIN_CLI_CONTAINER when
    // SupportBundleGenerationContext reports running in a container, and ADMIN_CLI_JAR otherwise.
    private SupportBundleGenerationContext createGenerationContext() {
        ExecutionEnvironment executionEnvironment = SupportBundleGenerationContext.isRunningInContainer() ?
            ExecutionEnvironment.ADMIN_CLI_CONTAINER :
            ExecutionEnvironment.ADMIN_CLI_JAR;

        // The debug files directory is passed only when its string form is non-blank; the verbose
        // flag decides whether the execution context gets the console's output stream.
        return new SupportBundleGenerationContext(
            executionEnvironment,
            kubernetesClientProvider().get(),
            hostTestFileExists(),
            new SupportActionExecutionContext(
                verbose ?
                    Optional.of(console.out()) :
                    Optional.empty()),
            GenerationSettings.defaults(),
            fetchLogsMaxTime,
            fetchMetricsMaxTime,
            Optional.of(debugFilesDirectory)
                .filter(path -> !path.toString().isBlank()),
            sinceTime,
            untilTime,
            includeProxyAccessLog,
            includeBuildInsightMetrics);
    }

    // Any Throwable while checking, such as a SecurityException from the file system, counts as
    // the file being absent. Its stack trace is printed to the console's error stream only when
    // debug is enabled.
    @SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
    private boolean hostTestFileExists() {
        try {
            return Files.exists(installationHostTestFile);
        } catch (Throwable e) {
            if (isDebugEnabled()) {
                e.printStackTrace(console.err());
            }
        }
        return false;
    }
}
