/*
 * Prints a block of diagnostics framed by separator lines, holding agent and tool versions,
 * optional request and response facts, extra lines and stack traces, through a ScanLogger, and
 * prints nothing when the logger is disabled. The short overload first asks the reader to report
 * the problem via the help link, then delegates to the full one.
 */
package com.torronix.scan.plugin.internal.logging;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URL;

import javax.annotation.Nullable;

import com.torronix.scan.common.buildagent.BuildAgentType;
import com.torronix.scan.common.buildagent.BuildAgentVersion;
import com.torronix.scan.agent.publish.http.response.UnexpectedResponse;

/**
 * Helpers for reporting problems together with the build agent and tool versions.
 */
public final class ProblemReporter {

    private ProblemReporter() {}

    public static void reportProblem(ScanLogger logger, BuildAgentVersion buildAgentToolVersion, Iterable<? extends Throwable> errors, String helpLink) {
        if(logger.isEnabled()) {
            logger.info("Please report this problem via " + helpLink + " and include the following via copy/paste:");
            logger.info("");
            // Passes null for request ID, URL and response, so only versions and errors appear
            // between the separators.
            reportProblem(logger, buildAgentToolVersion, errors, null, null, null);
        }
    }

    public static void reportProblem(ScanLogger logger, BuildAgentVersion buildAgentToolVersion, @Nullable Iterable<? extends Throwable> errors,
                                     @Nullable String requestId, @Nullable URL requestUrl, @Nullable UnexpectedResponse unexpectedResponse, String... extra) {
        if(logger.isEnabled()) {
            logger.info("----------");
            logger.info(buildAgentToolVersion.buildAgentType.getName() + " version: " + buildAgentToolVersion.buildAgentVersion.getVersion());
            // For a GRADLE agent this line reads "Plugin version: " followed by the tool version;
            // for MAVEN it reads "Extension version: ".
            logger.info(toolLabel(buildAgentToolVersion) + " version: " + buildAgentToolVersion.toolVersion.getVersion());
            // Each optional field is printed only when non-null, URL before request ID.
            if (requestUrl != null) {
                logger.info("Request URL: " + requestUrl);
            }
            if (requestId != null) {
                logger.info("Request ID: " + requestId);
            }
            if (unexpectedResponse != null) {
                logger.info("Response status code: " + unexpectedResponse.getStatusCode());
                // Content type and server type may be absent; the status code is always printed
                // once a response is given.
                if (unexpectedResponse.getContentType() != null) {
                    logger.info("Response content type: " + unexpectedResponse.getContentType());
                }
                if (unexpectedResponse.getServerType() != null) {
                    logger.info("Response server type: " + unexpectedResponse.getServerType());
                }
            }
            // extra is an empty array when no extra strings are passed, so this loop then prints
            // nothing.
            for (String line : extra) {
                logger.info(line);
            }
            if (errors != null) {
                for (Throwable throwable : errors) {
                    // Each throwable is logged with an empty message, so only its stack trace
                    // shows.
                    logThrowable(logger, throwable);
                }
            }
            logger.info("----------");
        }
    }

    @SuppressFBWarnings
    private static void logThrowable(ScanLogger logger, Throwable throwable) {
        if(logger.isEnabled()) {
            logger.info("", throwable);
        }
    }

    private static String toolLabel(BuildAgentVersion buildAgentToolVersion) {
        BuildAgentType buildToolType = buildAgentToolVersion.buildAgentType;
        switch (buildToolType) {
            case GRADLE:
                return "Plugin";
            case MAVEN:
                return "Extension";
            default:
                // Any agent type other than GRADLE and MAVEN throws here, after the opening
                // separator and agent version line have already been printed.
                throw new IllegalStateException(String.format("Unknown build tool type '%s'.", buildToolType));
        }
    }

}
