/*
 * Downloads partial code coverage for test targets from the selection server, in parallel batches,
 * and writes each build's data through a CoverageOutputHandler. startDownload launches one
 * asynchronous request per batch of build IDs and remembers the futures per target in a shared
 * concurrent map. awaitDownload later takes those futures out of the map and blocks on all of them
 * with a time limit derived from the request timeout. Each request is a GET retried on transient
 * errors until a time budget runs out, and the response is decoded as Smile or reported as a
 * problem or unexpected status. close stops the worker pool.
 */
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.common.testselection.api.server.model.InputFingerprint;
import com.torronix.enterprise.common.testselection.api.server.model.PartialCoverageResponse;
import com.torronix.enterprise.java.BuildOperationIds;
import com.torronix.enterprise.java.c.ThreadFactories;
import com.torronix.enterprise.java.g.UncheckedExceptions;
import com.torronix.enterprise.pts.common.json.JsonMappers;
import com.torronix.enterprise.testacceleration.client.api.TestSelectionException;
import com.torronix.enterprise.testacceleration.client.target.TestTarget;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testacceleration.client.selection.ExceptionFormatter;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testdistribution.common.client.TransientErrors;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testselection.shared.api.model.types.BuildId;
import com.torronix.http.problem.model.ProblemResponse;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.Failsafe;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.event.ExecutionAttemptedEvent;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.exception.ExceptionUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpUriRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpCoverageDownloader implements CoverageDownloader {

    private static final Logger logger = LoggerFactory.getLogger(HttpCoverageDownloader.class);

    private final SelectionServerOptions serverOptions;
    private final CloseableHttpClient httpClient;
    private final ClientInfo clientInfo;
    /**
     * A cached pool grows a thread per concurrent batch request, with threads numbered from 1
     * under the given name pattern.
     */
    private final ExecutorService executorService;

    private final SmileMapper smileMapper = JsonMappers.smileMapper();
    private final ObjectMapper objectMapper = JsonMappers.jsonMapper();

    /**
     * Keyed by test target; an entry is created by startDownload and removed by awaitDownload, so
     * each target must be requested before it is awaited, and only awaited once.
     */
    private final ConcurrentMap<TestTarget, Collection<CompletableFuture<Void>>> pendingDownloads = new ConcurrentHashMap<>();

    public HttpCoverageDownloader(SelectionServerOptions serverOptions, CloseableHttpClient httpClient, ClientInfo clientInfo) {
        this.serverOptions = serverOptions;
        this.httpClient = httpClient;
        this.clientInfo = clientInfo;
        this.executorService = Executors.newCachedThreadPool(ThreadFactories.numberedFactory("pts-code-coverage-downloader-%s", 1));
    }

    @Override
    public void startDownload(CoverageRequest request, CoverageOutputHandler outputHandler) {
        // computeIfAbsent makes a repeated start for a target that still has pending downloads a
        // no-op: the earlier futures are kept and the new request is dropped. For example, 3 build
        // ID batches produce 3 futures for that target.
        pendingDownloads.computeIfAbsent(request.testTarget(), testTarget -> request.buildIdBatches().stream()
            .map(buildIds -> downloadPartialCoverage(request.targetJacocoReportPath(), buildIds, testTarget, request.inputFingerprint(), outputHandler, request.downloadOptions()))
            .collect(Collectors.toList()));
    }

    /**
     * The returned future completes once every build's coverage in the response has been written.
     * A request failure is rethrown, and a write IOException is wrapped as UncheckedIOException,
     * so either case fails this future and surfaces in awaitDownload.
     */
    private CompletableFuture<Void> downloadPartialCoverage(Path targetJacocoReportPath, List<BuildId> buildIds, TestTarget testTarget, InputFingerprint inputFingerprint, CoverageOutputHandler outputHandler, CoverageDownloadOptions config) {
        return requestPartialCoverage(buildIds, testTarget, inputFingerprint, config).handle((response, failure) -> {
            if (failure != null) {
                throw UncheckedExceptions.propagate(failure);
            }
            response.getPartialCoverageData().forEach(partialCoverageData -> {
                try {
                    outputHandler.writePartialCoverage(targetJacocoReportPath, partialCoverageData.getBuildId().getValue(), partialCoverageData.getCoverageData());
                } catch (IOException ioe) {
                    throw new UncheckedIOException(ioe);
                }
            });
            return null;
        });
    }

    private CompletableFuture<PartialCoverageResponse> requestPartialCoverage(List<BuildId> buildIds, TestTarget testTarget, InputFingerprint inputFingerprint, CoverageDownloadOptions config) {
        return CompletableFuture.supplyAsync(() -> {
            // The URL-safe Base64 alphabet keeps the fingerprint usable as a query parameter; the
            // same encoded string is also used in debug logging.
            String encodedFingerprint = Base64.getUrlEncoder().encodeToString(inputFingerprint.getBytes());
            HttpUriRequest request = buildCoverageRequest(buildIds, testTarget, encodedFingerprint, config.requestTimeout());
            // Try-with-resources closes the response after parsing, and the finally block drains
            // the entity first, whether parsing returns or throws.
            try (CloseableHttpResponse httpResponse = executeWithRetries(request, buildIds, testTarget, encodedFingerprint, config.delayBetweenRetries(), config.maxRetriesDuration())) {
                StatusLine statusLine = httpResponse.getStatusLine();
                HttpEntity entity = httpResponse.getEntity();
                try {
                    return parseCoverageResponse(statusLine, entity);
                } finally {
                    EntityUtils.consumeQuietly(entity);
                }
            } catch (IOException ioe) {
                throw new UncheckedIOException(ioe);
            }
        }, executorService);
    }

    /**
     * The request object is built once and reused for every attempt, so all retries share the same
     * X-Request-Id that is logged here.
     */
    private CloseableHttpResponse executeWithRetries(HttpUriRequest request, List<BuildId> buildIds, TestTarget testTarget, String inputFingerprint, Duration delayBetweenRetries, Duration maxRetriesDuration) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Requesting partial code coverage for builds {}, project {}, test target {} and input fingerprint {} with request ID {}",
                buildIds.stream().map(BuildId::getValue).collect(Collectors.joining(", ")),
                testTarget.projectCoordinates(),
                testTarget.targetPath(),
                inputFingerprint,
                request.getFirstHeader("X-Request-Id").getValue());
        }
        // A max retries value of -1 lifts the attempt-count limit, so retrying stops only when
        // maxRetriesDuration is used up. With the defaults, attempts are 5s apart until 60s have
        // passed. Which failures count as transient is decided by TransientErrors.
        return Failsafe.with(TransientErrors.<CloseableHttpResponse>retryPolicyBuilder()
                .withMaxRetries(-1)
                .withMaxDuration(maxRetriesDuration)
                .withDelay(delayBetweenRetries)
                .onRetry(HttpCoverageDownloader::logRetryAttempt)
                .build())
            .get(() -> httpClient.execute(request));
    }

    /**
     * Logs only the last exception's message, not its stack trace, once per retry.
     */
    private static void logRetryAttempt(ExecutionAttemptedEvent<CloseableHttpResponse> event) {
        logger.warn("Retrying code coverage download request, because: {}", event.getLastException().getMessage());
    }

    /**
     * The Accept header lists both Smile and problem+json, matching the two content types
     * parseCoverageResponse can decode.
     */
    private HttpUriRequest buildCoverageRequest(List<BuildId> buildIds, TestTarget testTarget, String inputFingerprint, Duration timeout) {
        RequestBuilder builder = RequestBuilder.get(serverOptions.getServerUrl().resolve("coverage"))
            .addHeader("Accept", String.join(", ", "application/x-jackson-smile", "application/problem+json"))
            .addHeader("X-Request-Id", UUID.randomUUID().toString())
            .addHeader("User-Agent", clientInfo.name() + "/" + clientInfo.version())
            .addParameter("projectCoordinates", testTarget.projectCoordinates())
            .addParameter("targetPath", testTarget.targetPath())
            .addParameter("inputFingerprint", inputFingerprint);
        // A zero timeout leaves the client's default request configuration. Otherwise the socket
        // timeout is set in milliseconds, e.g. 20s becomes 20000; Math.toIntExact throws if the
        // value exceeds the int range.
        if (!timeout.isZero()) {
            builder.setConfig(RequestConfig.copy(HttpClientFactory.defaultRequestConfig)
                .setSocketTimeout(Math.toIntExact(timeout.toMillis()))
                .build());
        }
        // Each build ID becomes its own repeated buildIds query parameter rather than one joined
        // value.
        buildIds.forEach(buildId -> builder.addParameter("buildIds", buildId.getValue()));
        // The access key is looked up by the server URL's host, and the bearer header is only
        // added when a key is found.
        serverOptions.getAccessKeyProvider().findAccessKey(serverOptions.getServerUrl().getHost(), serverOptions.getAccessKeyOptions())
            .ifPresent(token -> builder.addHeader("Authorization", "Bearer " + token));
        if (serverOptions.getProjectId() != null) {
            builder.addHeader("X-Project-Id", serverOptions.getProjectId());
        }
        return builder.build();
    }

    private PartialCoverageResponse parseCoverageResponse(StatusLine statusLine, HttpEntity entity) throws IOException {
        String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
        logger.debug("Response ({}): {}", statusLine.getStatusCode(), contentType);

        // Smile is decoded only for a 200 status. A problem+json body raises an exception whatever
        // the status, even 200, and any other combination raises one naming the status, reason and
        // content type, which may be null.
        if (statusLine.getStatusCode() == 200 && "application/x-jackson-smile".equals(contentType)) {
            return smileMapper.readValue(entity.getContent(), PartialCoverageResponse.class);
        } else if ("application/problem+json".equals(contentType)) {
            ProblemResponse problemResponse = objectMapper.readValue(entity.getContent(), ProblemResponse.class);
            throw new TestSelectionException("Unexpected problem response from server: " + problemResponse);
        } else {
            throw new TestSelectionException("Unexpected response from server when downloading partial code coverage data: " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase() + " (" + contentType + ")");
        }
    }

    @Override
    public void awaitDownload(TestTarget testTarget, CoverageDownloadOptions config) throws CodeCoverageDownloadException {
        try {
            // Removing the entry before checking it means a second await for the same target fails
            // the not-null check.
            Collection<CompletableFuture<Void>> pendingDownload = pendingDownloads.remove(testTarget);
            BuildOperationIds.checkNotNull(pendingDownload, () -> "Code coverage for test target " + testTarget + " has not been requested");
            logger.debug("Predictive Test Selection: Waiting for code coverage download for test target {} to complete", testTarget);
            // The overall wait is (batches + 2) × requestTimeout. For example, 3 batches with the
            // default 20s timeout give 100s. A timeout surfaces as an exception and is reported by
            // the catch below.
            // A zero timeout keeps the client's defaults, so the wait is then not bounded here.
            CompletableFuture<Void> allDownloads = CompletableFuture.allOf(pendingDownload.toArray(new CompletableFuture[0]));
            // Returns once every batch future has completed, or throws on the first failure or on
            // timeout.
            if (config.requestTimeout().isZero()) {
                allDownloads.get();
            } else {
                allDownloads.get((pendingDownload.size() + 2) * config.requestTimeout().toMillis(), TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ie) {
            // The interrupt flag is restored and the method returns without throwing, so an
            // interrupted wait looks like a normal return to the caller.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Only the root cause is formatted, so wrapper exceptions from the futures do not
            // appear in the message.
            throw new CodeCoverageDownloadException(ExceptionFormatter.format(ExceptionUtils.getRootCause(e)));
        }
    }

    @Override
    public void close() {
        // shutdownNow interrupts downloads still running, and then close waits up to 30 seconds
        // for the worker threads to stop.
        executorService.shutdownNow();
        try {
            if (!executorService.awaitTermination(30, TimeUnit.SECONDS)) {
                logger.warn("Failed to terminate executor service for code coverage download requests within timeout");
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }
}
