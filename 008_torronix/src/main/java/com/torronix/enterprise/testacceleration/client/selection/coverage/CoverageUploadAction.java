/*
 * Uploads a local JaCoCo exec file to the server as a gzip-compressed Smile payload once a build
 * identifier is available. accept first checks two preconditions: the exec file must exist, and
 * the tracker must report no unmerged fragments. It then reads the whole file, wraps it with the
 * build scan ID, project coordinates, target path and input fingerprint, serializes and compresses
 * it in memory, and POSTs it with user-agent, optional bearer and project headers. Each outcome is
 * logged rather than thrown for I/O failures.
 */
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.common.testselection.api.server.model.InputFingerprint;
import com.torronix.enterprise.common.testselection.api.server.model.CoverageUploadPayload;
import com.torronix.enterprise.pts.common.json.JsonMappers;
import com.torronix.scan.agent.transport.http.AgentHttpClient;
import com.torronix.scan.agent.transport.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.request.ApiRequest;
import com.torronix.scan.agent.transport.http.request.BodyPart;
import com.torronix.scan.agent.transport.http.request.CompressedBody;
import com.torronix.scan.agent.transport.http.request.RequestFactory;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.torronix.scan.plugin.internal.logging.BuildLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/**
 * BLD is whatever build handle the caller supplies to accept; it is turned into a build scan ID
 * only through buildScanIdExtractor, so this class never inspects it directly.
 */
public class CoverageUploadAction<BLD> implements Consumer<BLD> {

    private final File jacocoExecFile;
    private final Function<BLD, String> buildScanIdExtractor;
    private final String projectCoordinates;
    private final String targetPath;
    private final InputFingerprint fingerprint;
    private final ConnectionSpec connectionSpec;

    private final String userAgentName;
    private final String userAgentVersion;
    private final Optional<String> accessKey;
    private final Optional<String> projectId;

    private final BuildLogger logger;
    /**
     * Consulted before every upload, so coverage is only sent when no fragments from remote agents
     * are still waiting to be merged.
     */
    private final UnmergedFragmentsTracker unmergedFragmentsTracker;

    public CoverageUploadAction(File jacocoExecFile,
                                Function<BLD, String> buildScanIdExtractor,
                                String projectCoordinates,
                                String targetPath,
                                InputFingerprint fingerprint,
                                ConnectionSpec connectionSpec,
                                String userAgentName,
                                String userAgentVersion,
                                Optional<String> accessKey,
                                Optional<String> projectId,
                                BuildLogger logger,
                                UnmergedFragmentsTracker unmergedOutputFragmentsTracker) {
        this.jacocoExecFile = jacocoExecFile;
        this.buildScanIdExtractor = buildScanIdExtractor;
        this.projectCoordinates = projectCoordinates;
        this.targetPath = targetPath;
        this.fingerprint = fingerprint;
        this.connectionSpec = connectionSpec;
        this.userAgentName = userAgentName;
        this.userAgentVersion = userAgentVersion;
        this.accessKey = accessKey;
        this.projectId = projectId;
        this.logger = logger;
        this.unmergedFragmentsTracker = unmergedOutputFragmentsTracker;
    }

    /**
     * Returns normally in every skipped case, so a missing file or pending fragments never fail
     * the caller, only produce an info message.
     */
    @Override
    public void accept(BLD buildId) {
        if (!jacocoExecFile.exists()) {
            logger.info("Predictive Test Selection: Code coverage merging is enabled, but Jacoco exec file does not exist: " + jacocoExecFile);
            return;
        }
        // Uploading now would send coverage that may lack remote agents' data, so the upload is
        // skipped entirely rather than sent partially.
        if (unmergedFragmentsTracker.hasUnmergedFragments()) {
            logger.info("Predictive Test Selection: Skipping upload of code coverage data because it potentially misses coverage data from remote agents.");
            return;
        }

        logger.info("Predictive Test Selection: Uploading code coverage data to Develocity server.");
        try {
            // The entire exec file is held in memory, and then copied again into the serialized
            // and compressed buffers.
            byte[] coverageData = Files.readAllBytes(jacocoExecFile.toPath());
            CoverageUploadPayload uploadPayload = CoverageUploadPayload.create(buildScanIdExtractor.apply(buildId), projectCoordinates, targetPath, fingerprint, coverageData);
            SmileMapper smileMapper = JsonMappers.smileMapper();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing the GZIP stream in this block writes the gzip trailer before
            // baos.toByteArray is called; reading the buffer earlier would give truncated
            // compressed data.
            try (GZIPOutputStream gzipStream = new GZIPOutputStream(baos)) {
                smileMapper.writeValue(gzipStream, uploadPayload);
            }
            CompressedBody compressedPayload = CompressedBody.of(baos.toByteArray());
            // Headers are added through this callback: User-Agent is always set as name/version,
            // e.g. "client/1.2"; Authorization and X-Project-Id are only added when the optionals
            // hold a value.
            RequestFactory requestFactory = RequestFactory.create(connectionSpec.requestSettings, (RequestFactory.RequestHeaders requestHeaders) -> {
                requestHeaders.add("User-Agent", userAgentName + "/" + userAgentVersion);
                accessKey.ifPresent(token -> requestHeaders.add("Authorization", "Bearer " + token));
                projectId.ifPresent(token -> requestHeaders.add("X-Project-Id", token));
            });

            // The response body is ignored: the handler maps any response to the constant
            // "no-content", and the value returned by send is not used.
            ApiRequest<String> request = new ApiRequest<>(
                requestFactory,
                connectionSpec.baseUrl.withPathSegments("/predictive-test-selection/coverage".split("/")),
                ApiRequest.HttpMethod.POST,
                Optional.of(new BodyPart("application/x-jackson-smile", "gzip", compressedPayload)),
                response -> "no-content"
            );

            AgentHttpClient httpClient = new AgentHttpClient();
            httpClient.send(request);
            logger.info("Predictive Test Selection: Uploaded code coverage data to Develocity server.");
        } catch (IOException ioe) {
            logger.error("Predictive Test Selection: Failed to upload code coverage data to Develocity server.", ioe);
        }
    }

}
