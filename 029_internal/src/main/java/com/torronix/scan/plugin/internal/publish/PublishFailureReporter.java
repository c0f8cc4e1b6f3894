/*
 * Turns publish failures into log output for the user: internal errors, server rejections, network
 * errors and unexpected responses. The public report methods do nothing when the logger is
 * disabled, except reportRejectedWithoutReason, which logs either way. Access-key problems are
 * handed to an AccessKeyErrorReporter that logs each line in failure style. The other cases end
 * with a way to reach support, taken from the connection spec, and with request details written
 * through ErrorReporter.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.agent.auth.AccessKeyErrorReporter;
import com.torronix.scan.core.agent.BuildAgentInfo;
import com.torronix.scan.core.agent.BuildToolType;
import com.torronix.scan.plugin.internal.StringUtils;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.plugin.internal.logging.ErrorReporter;
import com.torronix.scan.transport.http.ConnectionSpec;
import com.torronix.scan.transport.http.result.ResultContext;
import com.torronix.scan.transport.http.result.UnexpectedResponse;
import com.torronix.scan.transport.ingest.response.Rejection;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

public final class PublishFailureReporter {

    private final BuildScanLogger logger;
    private final AccessKeyErrorReporter client;
    private final BuildAgentInfo buildAgentToolVersion;

    public PublishFailureReporter(BuildScanLogger logger, BuildAgentInfo buildAgentToolVersion) {
        this.logger = logger;
        // Every line the access-key reporter produces is logged in failure style.
        this.client = new AccessKeyErrorReporter(line -> logger.log(BuildScanLogger.LogStyle.Failure, line));
        this.buildAgentToolVersion = buildAgentToolVersion;
    }

    /**
     * The single exception is wrapped in a singleton set so that it goes through the same problem
     * report that handles several errors.
     */
    public void reportPublishError(Exception e, ConnectionSpec connectionSpec) {
        if (logger.isEnabled()) {
            logger.log("");
            logger.log(BuildScanLogger.LogStyle.Failure, "An error occurred attempting to publish the build information.");
            reportErrors(Collections.singleton(e), connectionSpec);
        }
    }

    public void reportRejection(ResultContext resultContext, Rejection rejection, Set<String> knownAccessKeyHosts, ConnectionSpec connectionSpec, Optional<String> servicesAccessKey) {
        if (logger.isEnabled()) {
            logger.log("");
            // The checks run in order: no reason and no message, then unknownReason, then a known
            // reason, then the bare message. For example, a rejection with only unknownReason set
            // takes this first branch, because only reason and message are tested here.
            if (rejection.reason == null && rejection.message == null) {
                reportRejectedWithoutReason(resultContext, connectionSpec);
            } else if (rejection.unknownReason != null) {
                reportPublishProblem(resultContext, "The build was rejected with an unexpected reason: " + rejection.unknownReason, connectionSpec);
            } else if (rejection.reason != null) {
                // AUTHENTICATION_REQUIRED, KEY_REJECTED and PERMISSION_DENIED are the handled
                // reasons; any other constant throws IllegalStateException.
                if (rejection.reason == Rejection.Reason.AUTHENTICATION_REQUIRED) {
                    reportAuthenticationRequired(resultContext, knownAccessKeyHosts);
                } else if (rejection.reason == Rejection.Reason.KEY_REJECTED) {
                    reportRejectedAccessKey(resultContext, rejection, connectionSpec, servicesAccessKey);
                } else if (rejection.reason == Rejection.Reason.PERMISSION_DENIED) {
                    reportPermissionDenied(resultContext, connectionSpec, servicesAccessKey);
                } else {
                    throw new IllegalStateException("Unhandled rejection reason: " + rejection.reason);
                }
            } else {
                // Reached when a message is present but neither a reason nor an unknown reason is
                // set.
                logger.log(BuildScanLogger.LogStyle.Failure, rejection.message);
            }
        }
    }

    /**
     * Public, and unlike the other entry points it does not check whether the logger is enabled.
     */
    public void reportRejectedWithoutReason(ResultContext resultContext, ConnectionSpec connectionSpec) {
        reportPublishProblem(resultContext, "The build scan was rejected but no reason was provided.", connectionSpec);
    }

    private void reportAuthenticationRequired(ResultContext resultContext, Set<String> knownAccessKeyHosts) {
        // The host comes from the request URL, so it names the server that was actually contacted.
        client.reportAuthenticationRequired(buildAgentToolVersion.buildToolType, resultContext.url.getHost(), knownAccessKeyHosts, buildAgentToolVersion.agentVersion);
    }

    private void reportPermissionDenied(ResultContext resultContext, ConnectionSpec connectionSpec, Optional<String> servicesAccessKey) {
        // When no key was sent, a denial has nothing to explain, so it falls back to the generic
        // problem report with request details.
        if (servicesAccessKey.isPresent()) {
            client.reportPermissionDenied(servicesAccessKey.get(), resultContext.url.getHost(), SupportContact.of(connectionSpec), "publish the build scan", "publish");
        } else {
            reportPublishProblem(resultContext, "The Gradle Enterprise server responded that the access key was denied, but no access key was sent.", connectionSpec);
        }
    }

    private void reportRejectedAccessKey(ResultContext resultContext, Rejection rejection, ConnectionSpec connectionSpec, Optional<String> servicesAccessKey) {
        if (servicesAccessKey.isPresent()) {
            // The server's rejection message is passed on together with the host and the key that
            // was sent.
            client.reportKeyRejected(resultContext.url.getHost(), servicesAccessKey.get(), rejection.message);
        } else {
            reportPublishProblem(resultContext, "The Gradle Enterprise server responded that the access key was rejected, but no access key was sent.", connectionSpec);
        }
    }

    /**
     * Logs the given text and a line asking for a report to support as one failure entry, then the
     * request id and URL through ErrorReporter.
     */
    private void reportPublishProblem(ResultContext resultContext, String s, ConnectionSpec connectionSpec) {
        logger.log(
            BuildScanLogger.LogStyle.Failure,
            StringUtils.joinLines(new String[]{s,
                "Please report this problem via " + SupportContact.of(connectionSpec) + " and include the following via copy/paste:"
            })
        );
        ErrorReporter.writeDetails(logger, buildAgentToolVersion, null, resultContext.requestId, resultContext.url, null);
    }

    public void reportNetworkError(ResultContext resultContext, Exception networkErrorException, ConnectionSpec connectionSpec) {
        if (logger.isEnabled()) {
            logger.log("");
            logger.log(BuildScanLogger.LogStyle.Failure, "A network error occurred.");

            // SSL failures get certificate advice, except for the read timeout that isReadTimeout
            // detects. The help link depends on whether the build tool is GRADLE.
            if ((networkErrorException instanceof SSLException) && !isReadTimeout(networkErrorException)) {
                String sslHelp = buildAgentToolVersion.buildToolType == BuildToolType.GRADLE ? "https://help.example/plugin-ssl" : "https://help.example/maven-extension-ssl";
                logger.log("");
                logger.log("A valid SSL connection could not be established.");
                logger.log("This is likely due to the server presenting an invalid or untrusted certificate.");
                logger.log("Please consult the following URL for more information: " + sslHelp);
            } else if (networkErrorException instanceof UnknownHostException) {
                logger.log("");
                logger.log("The hostname '" + resultContext.url.getHost() + "' could not be resolved.");
                // For the public service, an unresolved host points to lost connectivity; for
                // other servers, the configured address may be wrong.
                if (connectionSpec.publicService) {
                    logger.log("You may be disconnected from the Internet.");
                } else {
                    logger.log("Please check that you have specified the correct server address.");
                    logger.log("You may also receive this error if you are offline from the network.");
                }
            }

            logger.log("");
            // Public-service users are pointed to the support contact; other users are pointed to
            // their server administrator.
            if (connectionSpec.publicService) {
                logger.log("If you require assistance with this problem, please report it via " + SupportContact.of(connectionSpec) +
                        " and include the following information via copy/paste.");
            } else {
                logger.log("If you require assistance with this problem, please report it to your Gradle Enterprise administrator and include the following information via copy/paste.");
            }
            logger.log("");
            // The exception's toString is added as an extra line of details.
            ErrorReporter.writeDetails(logger, buildAgentToolVersion, null, resultContext.requestId, resultContext.url, null, "Exception: " + networkErrorException.toString());
        }
    }

    // an SSL read timeout is a plain network problem, not a certificate problem
    private static boolean isReadTimeout(Exception e) {
        // The comparison is exact and case-sensitive; an SSLProtocolException with any other
        // wording still gets the certificate advice.
        return e instanceof SSLProtocolException && "Read timed out".equals(e.getMessage());
    }

    /**
     * For the public service, the response is classed as unavailable, blocked or not from the
     * server; any other server gets a single message about a wrong address or network
     * interference.
     */
    public void reportUnexpectedResponse(ResultContext resultContext, UnexpectedResponse unexpectedResponse, ConnectionSpec connectionSpec) {
        if (logger.isEnabled()) {
            logger.log("");
            logger.log(BuildScanLogger.LogStyle.Failure, "Publishing failed.");
            logger.log("");
            if (connectionSpec.publicService) {
                if (unexpectedResponse.isServiceUnavailable()) {
                    logger.log("The build scan server appears to be unavailable.");
                    logger.log("Please check https://status.example for the latest service status.");
                    logger.log("");
                    logger.log("If the service is reported as available, please report this problem via " + SupportContact.of(connectionSpec) +
                            " and include the following via copy/paste:");
                } else if (unexpectedResponse.isBlocked()) {
                    logger.log("Your transmission was blocked by the build scan server.");
                    logger.log("If you believe this to be in error, please report this problem via " + SupportContact.of(connectionSpec) +
                            " and include the following via copy/paste:");
                } else {
                    logger.log("The response from " + resultContext.url + " was not from the build scan server.");
                    logger.log("Your network environment may be interfering, or the service may be unavailable.");
                    logger.log("");
                    logger.log("If you believe this to be in error, please report this problem via " + SupportContact.of(connectionSpec) +
                            " and include the following via copy/paste:");
                }
            } else {
                logger.log("The response from " + resultContext.url + " was not from Gradle Enterprise.");
                logger.log("The specified server address may be incorrect, or your network environment may be interfering.");
                logger.log("");
                logger.log("Please report this problem to your Gradle Enterprise administrator via " + SupportContact.of(connectionSpec) +
                        " and include the following via copy/paste:");
            }
            logger.log("");
            // The unexpected response itself is passed along, so its details appear next to the
            // request id and URL.
            ErrorReporter.writeDetails(logger, buildAgentToolVersion, null, resultContext.requestId, resultContext.url, unexpectedResponse);
        }
    }

    private void reportErrors(Iterable<? extends Throwable> errors, ConnectionSpec connectionSpec) {
        // All errors share one report that names the support contact for this connection spec.
        ErrorReporter.reportProblem(logger, buildAgentToolVersion, errors, SupportContact.of(connectionSpec));
    }

}
