/*
 * Writes a problem report to logger f as a block between two dashed lines, and only when
 * logger.a() returns true. The short overload first prints a line asking to report the problem via
 * helpLink plus a blank line, then delegates with no request id, URL, response or messages. The
 * block lists the build tool and agent versions, then whichever request details are non-null, the
 * extra messages and each error.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.a;
import com.torronix.scan.agent.a.b.c.h;
import com.torronix.scan.plugin.internal.l.f;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URL;

public final class ReportPrinter {

    public static void writeReport(f logger,
                                   BuildAgentToolVersion toolVersion,
                                   Iterable<? extends Throwable> errors,
                                   String helpLink) {
        if (logger.a()) {
            logger.a("Please report this problem via " + helpLink + " and include the following via copy/paste:");
            logger.a("");

            // Here messages is an empty array, so the message loop prints nothing.
            writeReport(logger, toolVersion, errors, null, null, null);
        }
    }

    public static void writeReport(f logger,
                                   BuildAgentToolVersion toolVersion,
                                   Iterable<? extends Throwable> errors,
                                   String requestId,
                                   URL requestUrl,
                                   h unexpectedResponse,
                                   String... messages) {

        if (logger.a()) {
            logger.a("----------");

            logger.a(toolVersion.toolType.a() + " version: " + toolVersion.toolVersion.asString());
            // For a MAVEN tool type this prints "Extension version: " followed by the agent
            // version string.
            logger.a(toolKind(toolVersion) + " version: " + toolVersion.agentVersion.asString());

            if (requestUrl != null) {
                logger.a("Request URL: " + requestUrl);
            }
            if (requestId != null) {
                logger.a("Request ID: " + requestId);
            }
            // The status code is always printed for a response; content type and server type only
            // when non-null.
            if (unexpectedResponse != null) {
                logger.a("Response status code: " + unexpectedResponse.a());
                if (unexpectedResponse.b() != null) {
                    logger.a("Response content type: " + unexpectedResponse.b());
                }
                if (unexpectedResponse.c() != null) {
                    logger.a("Response server type: " + unexpectedResponse.c());
                }
            }

            for (String message : messages) {
                logger.a(message);
            }

            // A null errors iterable is skipped rather than failing.
            if (errors != null) {
                for (Throwable error : errors) {
                    writeError(logger, error);
                }
            }

            logger.a("----------");
        }
    }

    @SuppressFBWarnings
    private static void writeError(f logger, Throwable throwable) {
        if (logger.a()) {
            // Logs an empty message together with the throwable.
            logger.a("", throwable);
        }
    }

    /**
     * Maps GRADLE and SBT to Plugin, MAVEN to Extension and NPM to Agent; any other tool type
     * throws IllegalStateException, which stops the report after its separator and tool version
     * lines.
     */
    private static String toolKind(BuildAgentToolVersion toolVersion) {
        a toolType = toolVersion.toolType;
        switch (toolType) {
            case GRADLE:
            case SBT:
                return "Plugin";
            case MAVEN:
                return "Extension";
            case NPM:
                return "Agent";
            default:
                throw new IllegalStateException(String.format("Unknown build tool type '%s'.", toolType));
        }
    }
}
