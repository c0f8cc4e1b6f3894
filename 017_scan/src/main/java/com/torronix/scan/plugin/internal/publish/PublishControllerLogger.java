/*
 * Each public overload builds a one-line reason and hands it to the private logFailure, which
 * writes the same block every time: a blank line, the reason in failure style, a line pointing to
 * the server's help address, and the tool version with the server's base URL between dashed lines
 * for copying into a report.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;

import java.net.URL;
import java.util.Optional;

/**
 * Tells on the build's output why a publication failed, and where to find help.
 */
final class PublishControllerLogger {

    private final BuildScanLogger logger;
    private final BuildAgentToolVersion buildAgentToolVersion;

    PublishControllerLogger(BuildScanLogger logger, BuildAgentToolVersion buildAgentToolVersion) {
        this.logger = logger;
        this.buildAgentToolVersion = buildAgentToolVersion;
    }

    void logFailure(Exception exception, ConnectionSpec server) {
        logFailure("Publishing build scan failed due to an error: " + exception.getMessage(), server);
    }

    void logFailure(URL url, String response, ConnectionSpec server) {
        logFailure("Publishing build scan failed: " + url + " answered: " + response, server);
    }

    /**
     * The server refused the token request; without a key, or with a key of the given source.
     */
    void logFailure(URL url, String rejection, String accessKeysDescription, ConnectionSpec server, Optional<String> accessKey) {
        // The message depends only on whether an access key is present, never on its value, so the
        // key itself is not printed.
        logFailure("The build scan was not published: the server refused it (" + rejection + "). "
            + (accessKey.isPresent() ? "An access key was sent, from " + accessKeysDescription + "." : "No access key was sent."), server);
    }

    void logFailure(URL url, ConnectionSpec server) {
        logFailure("Publishing build scan failed: " + url + " did not take the upload.", server);
    }

    private void logFailure(String message, ConnectionSpec server) {
        // The blank line separates the block from earlier build output.
        logger.info("");
        logger.log(BuildScanLogger.Style.Failure, message);
        logger.info("Please report this problem via " + BuildScanPublisher.helpUrl(server) + " and include the following via copy/paste:");
        logger.info("----------");
        logger.info(buildAgentToolVersion + ", server " + server.baseUrl);
        logger.info("----------");
    }
}
