/*
 * Publishes a spooled build scan to a scan server in two steps: request an upload token for the
 * payload size, then upload the event data with that token. matches drives the sequence; once a
 * token is granted, the published-scan actions run with the scan id and url. The upload then goes
 * either straight from the event stream or through a payload file. That file is uploaded by a
 * forked background process or, if the fork cannot start, by this process under a file lock. Token
 * failures reach the error actions, while upload problems and exceptions go to the publish
 * controller logger and the terminal logger.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.agent.access.AccessKeyRegistry;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.HttpEntity;
import com.torronix.scan.client.http.result.RequestFailure;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.model.token.TokenResponse;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.PluginUtils;
import com.torronix.scan.plugin.internal.PublishedBuildScanImpl;
import com.torronix.scan.plugin.internal.api.BuildScanErrorActions;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.background.ForkSpec;
import com.torronix.scan.plugin.internal.background.ForkedBackgroundUpload;
import com.torronix.scan.plugin.internal.background.UploadFiles;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.events.finish.SpoolingResult;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.plugin.internal.meta.Links;
import com.torronix.scan.plugin.internal.sanitize.StacktraceSanitizer;
import com.torronix.scan.upload.Rejection;
import com.torronix.scan.upload.UploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class BuildScanPublisher<T extends PublishedBuildScan> {

    /**
     * Splits the server's acknowledgement message into separate terminal lines.
     */
    private static final Pattern newlinePattern = Pattern.compile("\n");
    private final BuildScanLogger logger;
    private final BuildAgentToolVersion buildAgentToolVersion;
    private final StacktraceSanitizer stacktraceSanitizer;
    private final TokenRequester tokenRequestor;
    private final BuildScanUploader uploader;
    private final BuildScanPublishedActions buildScanPublishedActions;
    private final BuildScanErrorActions buildScanErrorActions;
    /**
     * Maps the internal published scan to the type handed to the published-scan actions.
     */
    private final Function<PublishedBuildScan, T> publishedBuildScanTransformer;
    /**
     * Directory in which UploadFiles places the payload and lock files for file-based uploads.
     */
    private final File dataDir;
    /**
     * Given both to the fork call and to the ForkSpec, so the forking step and the forked upload
     * share one failure log.
     */
    private final File globalUploadFailureLog;
    private final AccessKeyRegistry accessKeyRegistry;
    private final PublishControllerLogger publishControllerLogger;
    /**
     * When true, events are copied to a file and a forked upload is tried; when false, they are
     * streamed directly by this process.
     */
    private final boolean uploadInBackground;

    private BuildScanPublisher(File dataDir, File globalUploadFailureLog,
                               AccessKeyRegistry accessKeyRegistry,
                               PublishControllerLogger publishControllerLogger,
                               TokenRequester tokenRequestor,
                               BuildScanUploader uploader,
                               BuildScanLogger logger,
                               BuildAgentToolVersion buildAgentToolVersion,
                               StacktraceSanitizer stacktraceSanitizer,
                               BuildScanPublishedActions buildScanPublishedActions,
                               BuildScanErrorActions buildScanErrorActions,
                               Function<PublishedBuildScan, T> publishedBuildScanTransformer,
                               boolean uploadInBackground) {
        this.dataDir = dataDir;
        this.globalUploadFailureLog = globalUploadFailureLog;
        this.accessKeyRegistry = accessKeyRegistry;
        this.publishControllerLogger = publishControllerLogger;
        this.logger = logger;
        this.buildAgentToolVersion = buildAgentToolVersion;
        this.stacktraceSanitizer = stacktraceSanitizer;
        this.tokenRequestor = tokenRequestor;
        this.uploader = uploader;
        this.buildScanPublishedActions = buildScanPublishedActions;
        this.buildScanErrorActions = buildScanErrorActions;
        this.publishedBuildScanTransformer = publishedBuildScanTransformer;
        this.uploadInBackground = uploadInBackground;
    }

    /**
     * Builds the default token requester, controller logger and uploader from the given logger and
     * tool version, then delegates; the build invocation id is used only by the token requester.
     */
    public static <T extends PublishedBuildScan> BuildScanPublisher<T> create(File dataDir,
                                                   File globalUploadFailureLog,
                                                   AccessKeyRegistry accessKeyRegistry,
                                                   BuildScanLogger logger,
                                                   BuildAgentToolVersion buildAgentToolVersion,
                                                   String buildInvocationId,
                                                   StacktraceSanitizer stacktraceSanitizer,
                                                   BuildScanPublishedActions buildScanPublishedActions,
                                                   BuildScanErrorActions buildScanErrorActions,
                                                   Function<PublishedBuildScan, T> publishedBuildScanTransformer,
                                                   boolean uploadInBackground) {

        TokenRequester tokenRequestor = new DefaultTokenRequester(logger, buildAgentToolVersion, buildInvocationId);
        PublishControllerLogger publishControllerLogger = new PublishControllerLogger(logger, buildAgentToolVersion);

        return create(
            dataDir, globalUploadFailureLog,
            tokenRequestor, new DefaultBuildScanUploader(logger),
            accessKeyRegistry, publishControllerLogger, logger,
            buildAgentToolVersion,
            stacktraceSanitizer,
            buildScanPublishedActions,
            buildScanErrorActions,
            publishedBuildScanTransformer,
            uploadInBackground
        );
    }

    /**
     * Takes the token requester, uploader and controller logger ready made instead of constructing
     * them.
     */
    static <T extends PublishedBuildScan> BuildScanPublisher<T> create(File dataDir,
                                            File globalUploadFailureLog,
                                            TokenRequester tokenRequestor,
                                            BuildScanUploader uploader,
                                            AccessKeyRegistry accessKeyRegistry,
                                            PublishControllerLogger publishControllerLogger,
                                            BuildScanLogger logger,
                                            BuildAgentToolVersion buildAgentToolVersion,
                                            StacktraceSanitizer stacktraceSanitizer,
                                            BuildScanPublishedActions buildScanPublishedActions,
                                            BuildScanErrorActions buildScanErrorActions,
                                            Function<PublishedBuildScan, T> publishedBuildScanTransformer,
                                            boolean uploadInBackgroundEnabled) {

        return new BuildScanPublisher<>(dataDir, globalUploadFailureLog,
            accessKeyRegistry, publishControllerLogger, tokenRequestor, uploader, logger,
            buildAgentToolVersion, stacktraceSanitizer, buildScanPublishedActions,
            buildScanErrorActions, publishedBuildScanTransformer, uploadInBackgroundEnabled);
    }

    /**
     * Returns false when there are no events, when no token was obtained, or when a direct upload
     * failed; the blank line and heading are printed before any of these checks.
     */
    public boolean matches(ConnectionSpec server, SpoolingResult spoolResult) {
        logger.info("");
        logger.info("Publishing build scan...");
        EventStream eventStream = spoolResult.getEvents();
        if (eventStream == null) {
            return false;
        }
        // Past this point the scan's id and url have already gone to the published-scan actions,
        // even if the upload below fails.
        TokenResponse.Ack tokenAck = acquireToken(server, eventStream);
        if (tokenAck == null) {
            // error message logged previously
            return false;
        }

        return publishToServer(server, eventStream, tokenAck);
    }

    private boolean publishToServer(final ConnectionSpec server, final EventStream eventStream, TokenResponse.Ack tokenAck) {
        if (uploadInBackground) {
            return uploadWithFiles(server, eventStream, tokenAck);
        }
        return sendEvents(server, tokenAck, eventStream);
    }

    private boolean sendEvents(final ConnectionSpec server, TokenResponse.Ack tokenAck, final EventStream eventStream) {
        try {
            // The entity opens the event stream only when written, so the data is streamed from
            // its source on each writeTo rather than held in memory here.
            HttpEntity payload = new HttpEntity() {
                @Override
                public int contentLength() {
                    return eventStream.length();
                }

                @Override
                public void writeTo(OutputStream output) throws IOException {
                    try (InputStream inputStream = eventStream.openStream()) {
                        PluginUtils.copy(inputStream, output);
                    }
                }
            };
            // Any exception while building or sending the payload is logged through the controller
            // logger and turned into false.
            return uploadPayload(server, tokenAck, eventStream.getChecksum(), payload);
        } catch (Exception e) {
            reportException(e, server);
            return false;
        }
    }

    private TokenResponse.Ack acquireToken(ConnectionSpec server, EventStream eventStream) {
        // Access keys are looked up by server host alone, so different ports or paths on one host
        // share a key.
        Optional<String> accessKey = accessKeyRegistry.find(server.baseUrl.getHost());
        try {

            // The token request carries the payload length, so the server learns the size before
            // any data is sent.
            RequestResult<TokenResponse> tokenResult = tokenRequestor.requestToken(server, eventStream.length(), accessKey);

            // A request failure and a server rejection are reported as separate failure kinds;
            // both reach the error actions and yield null.
            if (tokenResult.isFailure()) {
                PublishFailure failure = toFailure(tokenResult, server);
                reportFailure(failure);
                return null;
            }

            if (tokenResult.getValue().isRejected()) {
                PublishFailure failure = tokenFailure(tokenResult, server, accessKey);
                reportFailure(failure);
                return null;
            }

            TokenResponse.Ack ack = tokenResult.getValue().getAck();
            // The published-scan actions run as soon as the token is acknowledged, before any
            // upload data is sent.
            publishResult(PublishedBuildScanImpl.create(ack.id, ack.url));

            return ack;
        } catch (Exception e) {
            // Exceptions here are logged only through the controller logger; the error actions do
            // not run for them.
            reportException(e, server);
            return null;
        }
    }

    private void reportException(Exception e, ConnectionSpec server) {
        // Wraps the exception so the controller logger receives an IllegalStateException with the
        // original as its cause.
        publishControllerLogger.logFailure(new IllegalStateException(e), server);
    }

    /**
     * Returns true on every path, whether the fork started, the in-process fallback ran, or an
     * IOException was logged.
     */
    private boolean uploadWithFiles(final ConnectionSpec server, EventStream eventStream, TokenResponse.Ack tokenAck) {
        try {
            final UploadFiles files = UploadFiles.create(dataDir);
            // The events are written to the payload file before forking, because the ForkSpec
            // hands that file, not the stream, to the upload.
            eventStream.copyTo(files.getPayloadFile());

            ForkSpec uploadSpec = new ForkSpec(files, globalUploadFailureLog, server.baseUrl.toString(), server.allowUntrusted,
                tokenAck.uploadUrl.toString(), tokenAck.uploadToken, eventStream.getChecksum());

            // After a successful fork, the scan url and server message are printed at once,
            // without waiting for the upload to finish.
            if (ForkedBackgroundUpload.forkUpload(logger, globalUploadFailureLog, dataDir, uploadSpec)) {
                logAck(tokenAck);
            } else {
                logBackgroundUploadFallback(buildAgentToolVersion.toolType);
                // Fallback: this process uploads the same payload file it prepared for the fork.
                uploadFromFile(server, tokenAck, files, eventStream.getChecksum());
            }
        } catch (IOException e) {
            reportException(e, server);
        }

        return true;
    }

    private void uploadFromFile(final ConnectionSpec server, TokenResponse.Ack tokenAck, final UploadFiles files, final byte[] sha512Checksum) throws IOException {
        // The lock file guards the payload: when another holder has the lock, or the lock file
        // cannot be opened, the action is skipped and the result is empty.
        Optional<Boolean> result = FileLocks.withFileLock(files.getLockFile(), ignored -> {
            // A missing payload file means it was already consumed and deleted, so there is
            // nothing to send.
            if (!files.getPayloadFile().exists()) {
                return false;
            }

            HttpEntity payload;
            try {
                payload = new HttpEntity() {
                    @Override
                    public int contentLength() {
                        return (int) files.getPayloadFile().length();
                    }

                    @Override
                    public void writeTo(OutputStream output) throws IOException {
                        try (InputStream inputStream = new FileInputStream(files.getPayloadFile())) {
                            PluginUtils.copy(inputStream, output);
                        }
                    }
                };
                return uploadPayload(server, tokenAck, sha512Checksum, payload);
            } finally {
                // The payload is deleted whether the upload succeeded, failed or threw, so this
                // path sends a given payload at most once.
                Files.delete(files.getPayloadFile().toPath());
            }
        });

        // The lock file is removed only when this process obtained the lock; when another holder
        // has it, the file is left in place, and a failed delete is ignored.
        if (result.isPresent()) {
            try {
                Files.delete(files.getLockFile().toPath());
            } catch (IOException ignore) {
                // ignored
            }
        }
    }

    private void reportFailure(PublishFailure failure) {
        String message;
        try {
            // If formatting throws, the exception message is reported instead, so the error
            // actions still run.
            message = failure.format();
        } catch (IOException e) {
            message = e.getMessage();
        }

        buildScanErrorActions.execute(message);
    }

    private void publishResult(PublishedBuildScan buildScan) {
        buildScanPublishedActions.execute(publishedBuildScanTransformer.apply(buildScan));
    }

    /**
     * Separates two failure levels: the request itself failing, and the server answering with an
     * upload result that reports failure. Only full success prints the acknowledgement and returns
     * true.
     */
    private boolean uploadPayload(ConnectionSpec server, TokenResponse.Ack tokenAck, byte[] sha512Checksum, HttpEntity payload) {

        RequestResult<UploadResult> uploadRequestResult = uploader.upload(server, tokenAck.uploadUrl, tokenAck.uploadToken, sha512Checksum, payload);
        if (uploadRequestResult.isFailure()) {
            // toFailure logs the failure through the controller logger, and this path returns
            // false without running the error actions.
            toFailure(uploadRequestResult, server);
            return false;
        }
        UploadResult uploadResult = uploadRequestResult.getValue();
        if (uploadResult.isFailure()) {
            reportUploadFailure(uploadRequestResult, server);
            return false;
        }

        logAck(tokenAck);

        return true;
    }

    /**
     * Either the server answered (with its status and message) or the request failed with an
     * exception. Neither being set is treated as an illegal state.
     */
    public PublishFailure toFailure(RequestResult<?> result, ConnectionSpec server) {
        RequestFailure failure = result.getFailure();
        // The status code is checked first, so a result that also has a cause is logged as an HTTP
        // failure against the request url.
        if (failure.detail.statusCode != null) {
            publishControllerLogger.logFailure(result.url, failure.detail.toString(), server);
            return PublishFailure.of(stacktraceSanitizer, buildAgentToolVersion, result.url, failure.detail);
        } else if (failure.detail.cause != null) {
            publishControllerLogger.logFailure(failure.detail.cause, server);
            return PublishFailure.of(stacktraceSanitizer, buildAgentToolVersion, failure.detail.cause);
        } else {
            throw new IllegalStateException("unexpected request result state: " + result);
        }
    }

    private PublishFailure tokenFailure(RequestResult<TokenResponse> result, ConnectionSpec server, Optional<String> accessKey) {
        // The rejection text from the token response becomes the failure message; the registry
        // description and the looked-up key go to the controller logger alongside it.
        String failure = result.getValue().getRejection();
        publishControllerLogger.logFailure(result.url, failure, accessKeyRegistry.description(), server, accessKey);
        return PublishFailure.of(stacktraceSanitizer, buildAgentToolVersion, result.url, failure);
    }

    private void reportUploadFailure(RequestResult<UploadResult> result, ConnectionSpec server) {
        // Nothing is printed when terminal logging is disabled, not even the separator line.
        if (!logger.isEnabled()) {
            return;
        }
        logger.info("");
        Rejection failure = result.getValue().getFailure();
        // A rejection without a message falls back to the controller logger's generic failure
        // output for the upload url.
        if (failure.message == null) {
            publishControllerLogger.logFailure(result.url, server);
        } else {
            logger.info(failure.message);
        }
    }

    private void logAck(TokenResponse.Ack ack) {
        // The scan url is logged regardless of the enabled check; only the extra server message
        // depends on it.
        logger.log(BuildScanLogger.Style.Identifier, ack.url);
        if (logger.isEnabled() && ack.message != null) {
            logger.info("");
            // Each line is logged separately, so "Line one\nLine two" produces two styled lines.
            newlinePattern.splitAsStream(ack.message).forEach(s -> logger.log(BuildScanLogger.Style.UserInput, s));
        }
    }

    private void logBackgroundUploadFallback(BuildToolType buildToolType) {
        logger.info("");
        logger.warn("The upload failed to start in the background and will now be performed by the build process.");
        logger.warn("For more information, please see " + Links.backgroundUploadDocs(buildToolType) + ".");
        logger.info("");
    }

    static String helpUrl(ConnectionSpec connectionSpec) {
        // Public servers get a fixed documentation address, while any other server is asked for
        // its own help endpoint with no extra path segments.
        return connectionSpec.publicServer ? "https://docs.example/help/plugin" : connectionSpec.endpoints.url("help", new String[0]).toString();
    }
}
