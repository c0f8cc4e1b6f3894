/*
 * Turns publish failures (thrown exceptions, upload rejections, network errors and unexpected HTTP
 * responses) into failure-styled messages on the build logger, most of them followed by a
 * diagnostics block to copy into a support request. Each public entry point first checks
 * logger.isEnabled() and writes nothing at all when it is false. Rejections are dispatched by
 * reason: most go to an ErrorReportSender whose output is routed back to the same logger in
 * Failure style. Rejections with no reason, with an unexpected reason or with a missing access key
 * go through logFailureWithReportRequest instead, which prints a statement, a support line built
 * from SupportContact.describe(connectionSpec) and then DiagnosticsLog.printReport.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.agent.messages.ErrorReportSender;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ServerConfig;
import com.torronix.scan.agent.transport.http.result.RequestContext;
import com.torronix.scan.agent.transport.http.result.UnexpectedResponse;
import com.torronix.scan.agent.transport.upload.rejection.UploadRejection;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.internal.logging.DiagnosticsLog;
import com.torronix.scan.plugin.internal.meta.HelpLinks;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

public final class PublishErrorReporter {

    private final BuildLogger logger;
    private final ErrorReportSender errorReportSender;
    private final BuildAgentToolVersion toolVersion;

    public PublishErrorReporter(BuildLogger logger, BuildAgentToolVersion toolVersion) {
        this.logger = logger;
        // The lambda is cast to the intersection Consumer & Serializable so that the lambda object
        // itself is serializable. Every message the sender produces lands on this logger in
        // Failure style, the same as the messages this class writes directly.
        this.errorReportSender = new ErrorReportSender((Consumer<String> & Serializable) msg -> logger.logStyled(BuildLogger.Style.Failure, msg));
        this.toolVersion = toolVersion;
    }

    public void reportException(Exception ex, ServerConfig connectionSpec) {
        if (logger.isEnabled()) {
            // The empty line separates the failure block from whatever build output came before
            // it; every public report method starts this way.
            logger.log("");
            logger.logStyled(BuildLogger.Style.Failure, "An error occurred attempting to publish the build information.");
            // A single exception is wrapped in a one-element set because logErrors and
            // DiagnosticsLog.printErrors take any iterable of throwables.
            logErrors(Collections.singleton(ex), connectionSpec);
        }
    }

    /**
     * Nothing is logged when the rejection is null. Branch order decides the outcome. When reason
     * and message are both null, the rejection is reported as having no reason. Otherwise an
     * unexpectedReason wins even if a reason is also set. Otherwise a known reason is dispatched.
     * Otherwise only the message is printed.
     */
    public void handleRejection(RequestContext result, UploadRejection rejection, Set<String> knownHosts, ServerConfig connectionSpec, Optional<String> publishAccessKey, boolean provisionRequiresExplicitServerAddress) {
        if (logger.isEnabled()) {
            if (rejection != null) {
                logger.log("");

                // This test comes before the unexpectedReason check, so a rejection carrying only
                // an unexpectedReason, with null reason and null message, is still reported as
                // having no reason.
                if (rejection.reason == null && rejection.message == null) {
                    reportRejectedWithoutReason(result, connectionSpec);
                } else if (rejection.unexpectedReason != null) {
                    logFailureWithReportRequest(result, "The build scan upload was rejected with an unexpected reason: " + rejection.unexpectedReason, connectionSpec);
                } else if (rejection.reason != null) {
                    if (rejection.reason == UploadRejection.Reason.AUTHENTICATION_REQUIRED) {
                        reportAuthenticationRequired(result, knownHosts, provisionRequiresExplicitServerAddress);
                    } else if (rejection.reason == UploadRejection.Reason.KEY_REJECTED) {
                        reportRejectedAccessKey(result, rejection, connectionSpec, publishAccessKey);
                    } else if (rejection.reason == UploadRejection.Reason.PERMISSION_DENIED) {
                        reportPermissionDenied(result, connectionSpec, publishAccessKey);
                    } else if (rejection.reason == UploadRejection.Reason.PROJECT_ACCESS_DENIED) {
                        reportProjectAccessDenied(result, connectionSpec, rejection);
                    } else if (rejection.reason == UploadRejection.Reason.PROJECT_ACCESS_REQUIRED) {
                        reportProjectAccessRequired(result, rejection);
                    } else if (rejection.reason == UploadRejection.Reason.INVALID_PROJECT_ID) {
                        reportInvalidProjectId(result, connectionSpec, rejection);
                    } else {
                        // Any Reason constant not matched above throws instead of logging, so each
                        // new constant needs its own branch here.
                        throw new IllegalStateException("Unhandled rejection reason: " + rejection.reason);
                    }
                } else {
                    // Reached only when reason and unexpectedReason are both null but message is
                    // set; the server's message is printed verbatim, without diagnostics.
                    logger.logStyled(BuildLogger.Style.Failure, rejection.message);
                }
            }
        }
    }

    /**
     * Package-private rather than private. handleRejection reaches it when a rejection carries
     * neither reason nor message.
     */
    void reportRejectedWithoutReason(RequestContext result, ServerConfig connectionSpec) {
        logFailureWithReportRequest(result, "The build scan was rejected but no reason was provided.", connectionSpec);
    }

    private void reportAuthenticationRequired(RequestContext result, Set<String> knownHosts, boolean provisionRequiresExplicitServerAddress) {
        // Unlike the other reasons, this one passes the full serverAddress() rather than just the
        // host, together with the known host set and the provisioning flag, all unchanged.
        errorReportSender.authenticationRequired(
            toolVersion.toolType,
            result.request.serverAddress(),
            knownHosts,
            toolVersion.agentVersion,
            provisionRequiresExplicitServerAddress
        );
    }

    private void reportPermissionDenied(RequestContext result, ServerConfig connectionSpec, Optional<String> publishAccessKey) {
        // With a key, the sender receives the key, host, contact text and the action wording.
        // Without one, the server's answer contradicts what was sent, so it is logged as a problem
        // to report, with diagnostics attached.
        if (publishAccessKey.isPresent()) {
            errorReportSender.permissionDenied(
                publishAccessKey.get(),
                result.request.server.host(),
                SupportContact.describe(connectionSpec),
                "publish the build scan",
                "publish"
            );
        } else {
            logFailureWithReportRequest(result, "The Gradle Enterprise server responded that the access key was denied, but no access key was sent.", connectionSpec);
        }
    }

    private void reportRejectedAccessKey(RequestContext result, UploadRejection rejection, ServerConfig connectionSpec, Optional<String> publishAccessKey) {
        // Same split as for permission denied: the key and the server's message go to the sender
        // only when a key was actually sent.
        if (publishAccessKey.isPresent()) {
            errorReportSender.keyRejected(
                result.request.server.host(),
                publishAccessKey.get(),
                rejection.message
            );
        } else {
            logFailureWithReportRequest(result, "The Gradle Enterprise server responded that the access key was rejected, but no access key was sent.", connectionSpec);
        }
    }

    private void reportProjectAccessDenied(RequestContext result, ServerConfig connectionSpec, UploadRejection rejection) {
        // The configured projectIdentifier is passed as-is alongside the server's own message.
        errorReportSender.projectAccessDenied(
            result.request.server.host(),
            connectionSpec.projectIdentifier,
            rejection.message
        );
    }

    private void reportProjectAccessRequired(RequestContext result, UploadRejection rejection) {
        errorReportSender.projectAccessRequired(
            result.request.server.host(),
            rejection.message
        );
    }

    private void reportInvalidProjectId(RequestContext result, ServerConfig connectionSpec, UploadRejection rejection) {
        errorReportSender.invalidProjectId(
            result.request.server.host(),
            connectionSpec.projectIdentifier,
            rejection.message
        );
    }

    /**
     * ErrorMessages.lines joins the statement with the support request sentence. The diagnostics
     * that follow carry the request details and summary so the user can paste them.
     */
    private void logFailureWithReportRequest(RequestContext result, String statement, ServerConfig connectionSpec) {
        logger.logStyled(BuildLogger.Style.Failure, ErrorMessages.lines(
            new String[]{
                statement,
                "Please report this problem via " + SupportContact.describe(connectionSpec) + " and include the following via copy/paste:"
            }));
        // No UnexpectedResponse is passed in the last position here. reportUnexpectedResponse
        // fills that slot with the actual response.
        DiagnosticsLog.printReport(logger, toolVersion, null, result.details, result.summary(), null);
    }

    public void reportNetworkError(RequestContext result, Exception networkErrorException, ServerConfig connectionSpec) {
        if (logger.isEnabled()) {
            logger.log("");
            logger.logStyled(BuildLogger.Style.Failure, "A network error occurred.");

            // SSL advice appears for every SSLException except an SSLProtocolException whose
            // message is exactly "Read timed out"; that case, like any other exception type, gets
            // only the generic text below. An UnknownHostException gets resolution advice that
            // depends on whether the server is public.
            if (networkErrorException instanceof SSLException && !isReadTimeout(networkErrorException)) {
                String sslDocsUrl = HelpLinks.sslHelpUrl(toolVersion.toolType);
                logger.log("");
                logger.log("A valid SSL connection could not be established.");
                logger.log("This is likely due to the server presenting an invalid or untrusted certificate.");
                logger.log("Please consult the following URL for more information: " + sslDocsUrl);
            } else if (networkErrorException instanceof UnknownHostException) {
                logger.log("");
                logger.log("The hostname '" + result.request.server.host() + "' could not be resolved.");
                if (connectionSpec.publicServer) {
                    logger.log("You may be disconnected from the Internet.");
                } else {
                    logger.log("Please check that you have specified the correct server address.");
                    logger.log("You may also receive this error if you are offline from the network.");
                }
            }

            // Who to contact depends on publicServer: the described support contact for a public
            // server, the server's administrator otherwise.
            logger.log("");
            if (connectionSpec.publicServer) {
                logger.log("If you require assistance with this problem, please report it via " + SupportContact.describe(connectionSpec) + " and include the following information via copy/paste.");
            } else {
                logger.log("If you require assistance with this problem, please report it to your Gradle Enterprise administrator and include the following information via copy/paste.");
            }
            logger.log("");
            // The note embeds the exception's toString, so its class name and message appear in
            // the pasted report.
            DiagnosticsLog.printReportWithNote(logger, toolVersion, null, result.details, result.summary(), null, "Exception: " + networkErrorException);
        }
    }

    private static boolean isReadTimeout(Exception networkErrorException) {
        // Case-sensitive exact match on the message. A null message yields false because equals is
        // called on the literal.
        return networkErrorException instanceof SSLProtocolException && "Read timed out".equals(networkErrorException.getMessage());
    }

    /**
     * For a public server three cases are tried in order: service unavailable, then blocked, then
     * a response that did not come from the build scan server. For any other server a single
     * wording is used. Every path ends in printReport with the response attached.
     */
    public void reportUnexpectedResponse(RequestContext result, UnexpectedResponse response, ServerConfig connectionSpec) {
        if (logger.isEnabled()) {
            logger.log("");
            logger.logStyled(BuildLogger.Style.Failure, "Publishing failed.");
            logger.log("");
            if (connectionSpec.publicServer) {
                if (response.isServiceUnavailable()) {
                    logger.log("The build scan server appears to be unavailable.");
                    logger.log("Please check https://status.torronix.com for the latest service status.");
                    logger.log("");
                    logger.log("If the service is reported as available, please report this problem via " + SupportContact.describe(connectionSpec) + " and include the following via copy/paste:");
                } else if (response.isBlocked()) {
                    logger.log("Your transmission was blocked by the build scan server.");
                    logger.log("If you believe this to be in error, please report this problem via " + SupportContact.describe(connectionSpec) + " and include the following via copy/paste:");
                } else {
                    logger.log("The response from " + result.request.url() + " was not from the build scan server.");
                    logger.log("Your network environment may be interfering, or the service may be unavailable.");
                    logger.log("");
                    logger.log("If you believe this to be in error, please report this problem via " + SupportContact.describe(connectionSpec) + " and include the following via copy/paste:");
                }
            } else {
                logger.log("The response from " + result.request.url() + " was not from Gradle Enterprise.");
                logger.log("The specified server address may be incorrect, or your network environment may be interfering.");
                logger.log("");
                logger.log("Please report this problem to your Gradle Enterprise administrator via " + SupportContact.describe(connectionSpec) + " and include the following via copy/paste:");
            }
            logger.log("");
            DiagnosticsLog.printReport(logger, toolVersion, null, result.details, result.summary(), response);
        }
    }

    /**
     * printErrors receives the support contact text ready-made, so the contact wording is built in
     * one place.
     */
    private void logErrors(Iterable<? extends Throwable> exceptions, ServerConfig connectionSpec) {
        DiagnosticsLog.printErrors(
            logger,
            toolVersion,
            exceptions,
            SupportContact.describe(connectionSpec)
        );
    }
}
