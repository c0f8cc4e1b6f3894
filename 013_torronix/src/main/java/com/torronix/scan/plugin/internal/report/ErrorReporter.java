/*
 * Writes a diagnostic block describing a failure to a DiagnosticLogger. reportProblem prints an
 * intro that names the help link and a blank line, then calls reportDetails with only the versions
 * and errors. reportDetails prints a block between dashed lines: the build tool version, the agent
 * version labelled by tool type, optional request and response facts, caller-supplied extra lines,
 * then each throwable. Nothing is written when the logger is disabled.
 */
package com.torronix.scan.plugin.internal.report;

import com.torronix.nullability.Nullable;
import com.torronix.scan.agent.transport.http.response.HttpResponseInfo;
import com.torronix.scan.version.BuildAgentToolVersion;
import com.torronix.scan.version.BuildToolType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URL;

public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * Passes null for request id, URL and response, so the block it prints holds only the two
     * version lines and the errors.
     */
    public static void reportProblem(DiagnosticLogger logger, BuildAgentToolVersion buildAgentToolVersion, Iterable<? extends Throwable> errors, String helpLink) {
        if (logger.isEnabled()) {
            logger.log("Please report this problem via " + helpLink + " and include the following via copy/paste:");
            logger.log("");
            reportDetails(logger, buildAgentToolVersion, errors, null, null, null);
        }
    }

    public static void reportDetails(DiagnosticLogger logger,
                                     BuildAgentToolVersion buildAgentToolVersion,
                                     @Nullable Iterable<? extends Throwable> errors, @Nullable String requestId, @Nullable URL requestUrl,
                                     @Nullable HttpResponseInfo unexpectedResponse,
                                     String... extra) {
        if (logger.isEnabled()) {
            logger.log("----------");
            // For a Gradle build this prints the tool display name with the tool version, then
            // "Plugin version: " with the agent version; Maven gets "Extension" instead.
            logger.log(buildAgentToolVersion.toolType.displayName() + " version: " + buildAgentToolVersion.toolVersion.asString());
            logger.log(describeToolType(buildAgentToolVersion) + " version: " + buildAgentToolVersion.agentVersion.asString());
            if (requestUrl != null) {
                logger.log("Request URL: " + requestUrl);
            }
            if (requestId != null) {
                logger.log("Request ID: " + requestId);
            }
            // When a response is given, its status code is always printed; content type and server
            // type are printed only when non-null.
            if (unexpectedResponse != null) {
                logger.log("Response status code: " + unexpectedResponse.statusCode());
                if (unexpectedResponse.contentType() != null) {
                    logger.log("Response content type: " + unexpectedResponse.contentType());
                }
                if (unexpectedResponse.serverType() != null) {
                    logger.log("Response server type: " + unexpectedResponse.serverType());
                }
            }
            // With no extra arguments the varargs array is empty and the loop is skipped.
            for (String line : extra) {
                logger.log(line);
            }
            // Null and empty errors both print no stack traces; the closing dashes are still
            // written.
            if (errors != null) {
                for (Throwable throwable : errors) {
                    logThrowable(logger, throwable);
                }
            }
            logger.log("----------");
        }
    }

    @SuppressFBWarnings
    private static void logThrowable(DiagnosticLogger logger, Throwable throwable) {
        // Checks isEnabled again, then logs an empty message with the throwable attached.
        if (logger.isEnabled()) {
            logger.log("", throwable);
        }
    }

    /**
     * Maps GRADLE to "Plugin" and MAVEN to "Extension". Any other tool type throws
     * IllegalStateException. Called from reportDetails, that happens after the opening dashes and
     * the tool version line are already logged, so the block is left unfinished.
     */
    private static String describeToolType(BuildAgentToolVersion buildAgentToolVersion) {
        BuildToolType buildToolType = buildAgentToolVersion.toolType;
        switch (buildToolType) {
            case GRADLE:
                return "Plugin";
            case MAVEN:
                return "Extension";
            default:
                throw new IllegalStateException(String.format("Unknown build tool type '%s'.", buildToolType));
        }
    }
}
