/*
 * Publishes a spooled build to the scan server and writes all user-facing output through
 * `LogOutput`. `publish` first rejects spool results that carry a spooler error or data-gathering
 * errors. It then uploads the event stream and inspects the returned `BuildScanData`. A build id
 * and a version together mean success. Otherwise it chooses an explanation from the HTTP response,
 * the network error or the server message. Problems with the upload and the response are returned
 * as FAILED results with a diagnostic block from `logDetails` rather than thrown. The event stream
 * is closed after the upload attempt, whatever its outcome.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.PublishedBuildScanImpl;
import com.torronix.scan.plugin.internal.capture.BuildScanData;
import com.torronix.scan.plugin.internal.capture.android.HttpResponseInfo;
import com.torronix.scan.plugin.internal.api.PublishKeySettings;
import com.torronix.scan.plugin.internal.api.ServerSettings;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.events.spool.SpoolResult;
import com.torronix.scan.plugin.internal.logging.LogOutput;
import com.torronix.scan.plugin.internal.logging.MessageType;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.PluginVersion2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.Collections;

import javax.net.ssl.SSLException;

import org.codehaus.groovy.runtime.StackTraceUtils;

public final class ScanPublisher implements PublishStrategy {

    /**
     * Performs the HTTP upload, and `create` always supplies a `DefaultUploader` here.
     */
    private final Uploader serverConfig;

    private final LogOutput reporter;
    /**
     * Supplies the help URL and tells whether a server was configured (`isServerAbsent`), which
     * selects the wording of several messages.
     */
    private final ServerSettings settings;
    private final GradleVersion2 versionInfo;
    private final PluginVersion2 pluginInfo;

    private ScanPublisher(Uploader serverConfig, LogOutput reporter, ServerSettings settings, GradleVersion2 versionInfo, PluginVersion2 pluginInfo) {
        this.serverConfig = serverConfig;
        this.reporter = reporter;
        this.settings = settings;
        this.versionInfo = versionInfo;
        this.pluginInfo = pluginInfo;
    }

    /**
     * The uploader is built from the same settings and versions that `logDetails` prints, so the
     * logged versions match the ones in the request URL.
     */
    public static PublishStrategy create(LogOutput reporter, ServerSettings settings, GradleVersion2 versionInfo, PluginVersion2 pluginInfo, PublishKeySettings publishKeySettings) {
        DefaultUploader uploader = DefaultUploader.create(settings, versionInfo, pluginInfo, publishKeySettings);
        return new ScanPublisher(uploader, reporter, settings, versionInfo, pluginInfo);
    }

    @Override
    public PublishResult publish(SpoolResult spoolResult) {
        // Scan output starts with a blank line.
        reporter.log("");

        // A spooler error is checked first. It is reported with its stack trace and no upload is
        // attempted.
        Throwable spoolerError = spoolResult.getThrowable();
        if (spoolerError != null) {
            reporter.logStyled(MessageType.Failure, "A build scan cannot be produced as an error occurred spooling the build data.");
            reportInternalError(Collections.singleton(spoolerError));
            return PublishResult.of(PublishStatus.FAILED);
        }

        // Only null counts as "no errors" here, so even an empty iterable leads to a FAILED
        // result.
        Iterable<Throwable> generationErrors = spoolResult.getThrowables();
        if (generationErrors != null) {
            reporter.logStyled(MessageType.Failure, "A build scan cannot be produced as an error occurred gathering build data.");
            reportInternalError(generationErrors);
            return PublishResult.of(PublishStatus.FAILED);
        }

        EventStream eventStream = spoolResult.getSource();

        reporter.log("Publishing build scan...");
        try {
            // Network failures come back through `getError` on the returned data. Anything thrown
            // instead lands in the catch below and is reported as an internal error.
            BuildScanData scanData = serverConfig.upload(eventStream);
            String buildId = scanData.getBuildId();
            String version = scanData.getVersion();
            // Both the build id and the version must be present. If either is null, this branch
            // logs a reason and always ends in FAILED.
            if (buildId == null || version == null) {
                HttpResponseInfo response = scanData.getResponse();
                // A response object means a server answered but gave no usable scan, and the
                // wording then depends on whether a server was configured.
                if (response != null) {
                    reporter.log("");
                    reporter.logStyled(MessageType.Failure, "Publishing failed.");
                    reporter.log("");
                    if (settings.isServerAbsent()) {
                        // With no server configured, a challenge page is checked first, then
                        // access denial; any other response is treated as not coming from the scan
                        // server.
                        if (response.isCloudflareChallenge()) {
                            reporter.log("The build scan server appears to be unavailable.");
                            reporter.log("Please check https://status.torronix.com for the latest service status.");
                            reporter.log("");
                            reporter.log("If the service is reported as available, please report this problem via " + settings.getHelpUrl() + " and include the following via copy/paste:");
                        } else if (response.isCloudflareAccessDenied()) {
                            reporter.log("Your transmission was blocked by the build scan server.");
                            reporter.log("If you believe this to be in error, please report this problem via " + settings.getHelpUrl() + " and include the following via copy/paste:");
                        } else {
                            reporter.log("The response from " + scanData.getUrl() + " was not from the build scan server.");
                            reporter.log("Your network environment may be interfering, or the service may be unavailable.");
                            reporter.log("");
                            reporter.log("If you believe this to be in error, please report this problem via " + settings.getHelpUrl() + " and include the following via copy/paste:");
                        }
                    } else {
                        // For a configured server, the likely causes are a wrong address or
                        // network interference.
                        reporter.log("The response from " + scanData.getUrl() + " was not from Gradle Enterprise.");
                        reporter.log("The specified server address may be incorrect, or your network environment may be interfering.");
                        reporter.log("");
                        reporter.log("Please report this problem to your Gradle Enterprise administrator via " + settings.getHelpUrl() + " and include the following via copy/paste:");
                    }
                    reporter.log("");
                    // The details include the response status and headers, but no stack traces.
                    logDetails(null, scanData.getRequestId(), scanData.getUrl(), scanData.getResponse());
                } else {
                    // With no response, a recorded error means the connection itself failed.
                    // Otherwise the server rejected the data, possibly with a message.
                    Exception error = scanData.getError();
                    if (error != null) {
                        reporter.log("");
                        reporter.logStyled(MessageType.Failure, "A network error occurred.");
                        // SSL and unknown-host errors get specific hints. Other exception types
                        // get only the generic heading and the details block.
                        if (error instanceof SSLException) {
                            reporter.log("");
                            reporter.log("A valid SSL connection could not be established.");
                            reporter.log("This is likely due to the server presenting an invalid or untrusted certificate.");
                            reporter.log("Please consult the following URL for more information: https://torronix.com/scans/help/plugin-ssl");
                        } else if (error instanceof UnknownHostException) {
                            reporter.log("");
                            reporter.log("The hostname '" + scanData.getHost() + "' could not be resolved.");
                            // An unresolved host points to a lost connection when the default
                            // server is used, and to a wrong address when one was configured.
                            if (settings.isServerAbsent()) {
                                reporter.log("You may be disconnected from the Internet.");
                            } else {
                                reporter.log("Please check that you have specified the correct server address.");
                                reporter.log("You may also receive this error if you are offline from the network.");
                            }
                        }
                        reporter.log("");
                        if (settings.isServerAbsent()) {
                            reporter.log("If you require assistance with this problem, please report it via " + settings.getHelpUrl() + " and include the following information via copy/paste.");
                        } else {
                            reporter.log("If you require assistance with this problem, please report it to your Gradle Enterprise administrator and include the following information via copy/paste.");
                        }
                        reporter.log("");
                        // The exception travels as a notice string made with `toString`, not as a
                        // throwable, so no stack trace is printed.
                        logDetails(null, scanData.getRequestId(), scanData.getUrl(), null, "Exception: " + error.toString());
                    } else {
                        reporter.log("");
                        String message = scanData.getMessage();
                        // A null or empty message produces generic text plus the details block. A
                        // non-empty server message is shown alone, without details.
                        if (BuildScanUtils.isNullOrEmpty(message)) {
                            reporter.logStyled(
                                MessageType.Failure,
                                BuildScanUtils.join(new String[]{
                                    "The build information was not accepted, but no reason was provided.",
                                    "Please report this problem via " + settings.getHelpUrl() + " and include the following via copy/paste:"
                                })
                            );
                            logDetails(null, scanData.getRequestId(), scanData.getUrl(), null);
                        } else {
                            reporter.logStyled(MessageType.Failure, message);
                        }
                    }
                }
                // Every failure branch above falls through to this single FAILED return.
                return PublishResult.of(PublishStatus.FAILED);
            } else {
                // On success the version is printed styled as an identifier, and any server
                // message follows styled as user input.
                reporter.logStyled(MessageType.Identifier, scanData.getVersion());
                if (scanData.getMessage() != null) {
                    reporter.log("");
                    reporter.logStyled(MessageType.UserInput, scanData.getMessage());
                }
                // This scan is what `PublishPreviousAction` passes to its callback.
                return PublishResult.of(PublishStatus.PUBLISHED, PublishedBuildScanImpl.create(buildId, version));
            }
        } catch (Exception e) {
            reporter.log("");
            reporter.logStyled(MessageType.Failure, "An error occurred attempting to publish the build information.");
            reportInternalError(Collections.singleton(e));
            return PublishResult.of(PublishStatus.FAILED);
        } finally {
            // Close errors are swallowed so they cannot replace the result being returned.
            try {
                eventStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prints the help URL and then a details block holding only the versions and the stack traces,
     * with no request data.
     */
    private void reportInternalError(Iterable<? extends Throwable> t) {
        reporter.log("Please report this problem via " + settings.getHelpUrl() + " and include the following via copy/paste:");
        reporter.log("");
        logDetails(t, null, null, null);
    }

    /**
     * Writes a block framed by dashed lines. The Gradle and plugin versions always appear, while
     * the URL, request id and response fields appear only when non-null. Notices follow in the
     * order given, then one stack trace per throwable.
     */
    private void logDetails(Iterable<? extends Throwable> t, String requestId, String uri, HttpResponseInfo responseInfo, String... notices) {
        reporter.log("----------");
        reporter.log("Gradle version: " + versionInfo.getNumber());
        reporter.log("Plugin version: " + pluginInfo.getNumber());
        if (uri != null) {
            reporter.log("Request URL: " + uri);
        }
        if (requestId != null) {
            reporter.log("Request ID: " + requestId);
        }
        if (responseInfo != null) {
            reporter.log("Response status code: " + responseInfo.getStatusCode());
            if (responseInfo.getBody() != null) {
                reporter.log("Response content type: " + responseInfo.getBody());
            }
            if (responseInfo.getServer() != null) {
                reporter.log("Response server type: " + responseInfo.getServer());
            }
        }
        // With no varargs passed, `notices` is an empty array and this loop does nothing.
        for (String notice : notices) {
            reporter.log(notice);
        }
        if (t != null) {
            for (Throwable throwable : t) {
                reporter.log("");
                // Groovy's `deepSanitize` strips Groovy runtime frames from the trace and its
                // causes before printing.
                throwable = StackTraceUtils.deepSanitize(throwable);
                // Each trace is rendered into memory and logged as one message. `PrintStream` and
                // `new String` both use the platform default charset, so the text decodes as it
                // was written.
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                PrintStream printStream = new PrintStream(bytesOut);
                throwable.printStackTrace(printStream);
                printStream.flush();
                reporter.log(new String(bytesOut.toByteArray()));
            }
        }
        reporter.log("----------");
    }

}
