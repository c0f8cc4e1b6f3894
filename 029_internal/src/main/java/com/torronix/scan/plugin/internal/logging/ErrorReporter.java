/*
 * Prints problem reports through a BuildScanLogger, only when the logger reports error output as
 * enabled. reportProblem prints a request to report the problem at the given help link and then
 * calls writeDetails. writeDetails prints a block framed by dash lines: the build tool and plugin
 * versions, then any request and response details, extra lines and stack traces. All of this
 * output goes through lifecycle rather than error.
 */
package com.torronix.scan.plugin.internal.logging;

import com.torronix.scan.agent.tool.BuildAgentInfo;
import com.torronix.scan.agent.tool.BuildToolType;
import com.torronix.scan.common.publish.http.UnexpectedResponse;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URL;

import javax.annotation.Nullable;

public final class ErrorReporter {

  private ErrorReporter() {
  }

  /**
   * Passes null for the request ID, URL and response and no extra lines, so the block holds only
   * the two version lines and the stack traces.
   */
  public static void reportProblem(BuildScanLogger logger, BuildAgentInfo buildAgentToolVersion, Iterable<? extends Throwable> errors, String helpLink) {
    if (logger.isErrorEnabled()) {
      logger.lifecycle("Please report this problem via " + helpLink + " and include the following via copy/paste:");
      logger.lifecycle("");
      writeDetails(logger, buildAgentToolVersion, errors, null, null, null);
    }
  }

  /**
   * Each optional part is printed only when it is non-null; extra lines come after the response
   * details and before the stack traces. For example, a response with status 503 and no content
   * type prints the status line and skips the content-type line.
   */
  public static void writeDetails(BuildScanLogger logger, BuildAgentInfo buildAgentToolVersion, @Nullable Iterable<? extends Throwable> errors, @Nullable String requestId, @Nullable URL requestUrl, @Nullable UnexpectedResponse unexpectedResponse, String... extra) {
    if (logger.isErrorEnabled()) {
      logger.lifecycle("----------");

      logger.lifecycle(buildAgentToolVersion.toolType.displayName() + " version: " + buildAgentToolVersion.toolVersion.asString());
      // The label comes from toolName: "Plugin" for GRADLE and "Extension" for MAVEN. Any other
      // tool type throws IllegalStateException here, after the opening dashes and the first
      // version line are already printed.
      logger.lifecycle(toolName(buildAgentToolVersion) + " version: " + buildAgentToolVersion.pluginVersion.asString());

      if (requestUrl != null) {
        logger.lifecycle("Request URL: " + requestUrl);
      }

      if (requestId != null) {
        logger.lifecycle("Request ID: " + requestId);
      }

      if (unexpectedResponse != null) {
        logger.lifecycle("Response status code: " + unexpectedResponse.statusCode());
        if (unexpectedResponse.contentType() != null) {
          logger.lifecycle("Response content type: " + unexpectedResponse.contentType());
        }

        if (unexpectedResponse.serverType() != null) {
          logger.lifecycle("Response server type: " + unexpectedResponse.serverType());
        }
      }

      for (String line : extra) {
        logger.lifecycle(line);
      }

      if (errors != null) {
        for (Throwable throwable : errors) {
          logThrowable(logger, throwable);
        }
      }
      logger.lifecycle("----------");
    }
  }

  @SuppressFBWarnings
  private static void logThrowable(BuildScanLogger logger, Throwable throwable) {
    if (logger.isErrorEnabled()) {
      // The empty message means the logger prints the stack trace with no text in front of it.
      logger.lifecycle("", throwable);
    }
  }

  private static String toolName(BuildAgentInfo buildAgentToolVersion) {
    BuildToolType buildToolType = buildAgentToolVersion.toolType;
    switch (buildToolType) {
      case GRADLE:
        return "Plugin";

      case MAVEN:
        return "Extension";

      default:
        // Reached for any enum constant beyond the two handled above.
        throw new IllegalStateException(String.format("Unknown build tool type '%s'.", buildToolType));
    }
  }
}
