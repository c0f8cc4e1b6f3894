/*
 * Sends a predictive test-selection request over HTTP and turns the server's answer into a Result
 * of SelectionResult or SelectionErrorType. selectTests splits the test plan into candidate and
 * must-run tests and groups each set by a hash of the test's last segment. It builds a request
 * whose timeout is either supplied or scaled to the test count, encodes it as gzip-compressed
 * Jackson Smile, and posts it with optional bearer and project headers. The reply is dispatched on
 * status and content type: a 200 Smile body is decoded and mapped from class-name hashes back to
 * the original identifiers, while problem+json bodies and error statuses become error types, with
 * warnings for access problems. The merged hash-to-identifier map built in selectTests is the one
 * shared lookup for every later translation step.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.agent.warnings.WarningReporter;
import com.torronix.enterprise.java.errors.EnumErrors;
import com.torronix.enterprise.java.format.DurationFormatter;
import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.pts.common.api.dto.request.SelectTestsRequest;
import com.torronix.enterprise.pts.common.api.dto.request.SelectionOptions;
import com.torronix.enterprise.pts.common.api.dto.selection.ClassNameHash;
import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHash;
import com.torronix.enterprise.pts.common.api.dto.selection.NotSelectedTestEntry;
import com.torronix.enterprise.pts.common.api.dto.selection.PtsEndpoints;
import com.torronix.enterprise.pts.common.api.dto.selection.ResponseDebugData;
import com.torronix.enterprise.pts.common.api.dto.selection.SelectedTestEntry;
import com.torronix.enterprise.pts.common.api.dto.selection.SelectedTestInfo;
import com.torronix.enterprise.pts.common.api.dto.selection.SelectionProfileType;
import com.torronix.enterprise.pts.common.api.dto.selection.SelectionResultType;
import com.torronix.enterprise.pts.common.api.dto.selection.SelectTestsResponse;
import com.torronix.enterprise.pts.common.api.dto.selection.SelectTestsResponseBase;
import com.torronix.enterprise.pts.common.api.dto.selection.TestRelevanceData;
import com.torronix.enterprise.pts.common.json.JsonMappers;
import com.torronix.enterprise.testacceleration.client.api.TestSelectionException;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult.ModelScore;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult.NotSelectedReason;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult.SelectedReason;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult.SelectionDebugData;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult.SelectionReason;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.http.problem.model.ProblemResponse;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.tuple.Pair;
import com.torronix.scan.plugin.internal.dep.org.apache.http.Header;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.entity.EntityBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpUriRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.ContentType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for the PTS service.
 */
/* default */ class HttpPredictiveTestSelectionService implements PredictiveTestSelectionService {

    /**
     * Bounds for computeTimeout; the derived range below is 30 s minus 5 s, i.e. 25,000 ms.
     */
    private static final Duration MIN_TIMEOUT = Duration.ofSeconds(5);
    private static final Duration MAX_TIMEOUT = Duration.ofSeconds(30);
    private static final long TIMEOUT_RANGE_MILLIS = MAX_TIMEOUT.minus(MIN_TIMEOUT).toMillis();

    private static final Logger LOG = LoggerFactory.getLogger(HttpPredictiveTestSelectionService.class);

    /**
     * execute in sendRequest is the only use of this client in the code here.
     */
    private final CloseableHttpClient httpClient;
    private final SelectionServerOptions serverOptions;
    private final ClientInfo clientInfo;

    /**
     * Smile encodes requests and decodes success bodies; the plain JSON mapper is used only for
     * problem responses.
     */
    private final SmileMapper smileMapper = JsonMappers.smileMapper();
    private final ObjectMapper jsonMapper = JsonMappers.jsonMapper();

    /* default */ HttpPredictiveTestSelectionService(CloseableHttpClient httpClient, SelectionServerOptions serverOptions, ClientInfo clientInfo) {
        this.httpClient = httpClient;
        this.serverOptions = serverOptions;
        this.clientInfo = clientInfo;
    }

    @Override
    public Result<SelectionResult, SelectionErrorType> selectTests(
        BuildToolType buildToolType,
        String rootProjectName,
        String workUnitId,
        TestPlan originalTestPlans,
        TestTargetInputs testTargetInputs,
        Optional<Duration> requestTimeout,
        boolean mustSelectAllTests,
        Set<TestIdentifier> mustRunTests,
        boolean alwaysSelectFlakyTests,
        SelectionMode selectionMode,
        Optional<SelectionProfile> selectionProfile,
        boolean isDebugMode,
        Consumer<String> warningsConsumer,
        boolean isCodeCoverageRequired
    ) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        // Left holds candidates the server may drop and right holds must-run tests; when
        // mustSelectAllTests is set, every test lands on the right and the left is empty.
        Pair<Set<TestIdentifier>, Set<TestIdentifier>> testIdsSplit = partitionTests(originalTestPlans, mustRunTests, mustSelectAllTests);
        Map<ClassNameHash, List<TestIdentifier>> mandatoryTestsSplit = groupByClassNameHash(testIdsSplit.getLeft());
        Map<ClassNameHash, List<TestIdentifier>> mustRunTestsSplit = groupByClassNameHash(testIdsSplit.getRight());
        // Merged lookup used to translate every hash in the response back to identifiers. If one
        // hash occurs in both maps, putAll keeps the must-run list for it.
        Map<ClassNameHash, List<TestIdentifier>> allTestsSplit = new HashMap<>(mandatoryTestsSplit);
        allTestsSplit.putAll(mustRunTestsSplit);
        // The intersection casts with Serializable only make each lambda serializable. Example
        // default: 200 tests gives 0.2 × 25,000 ms = 5,000 ms, plus the 5 s minimum, for 10 s.
        Duration timeout = requestTimeout.orElseGet((Supplier<? extends Duration> & Serializable) () -> computeTimeout(originalTestPlans.totalTestCount()));

        // Only the hash key sets go on the wire, never the identifiers. Client and wire enums are
        // matched by name, so valueOf throws IllegalArgumentException if a name is absent; a
        // missing profile is sent as null.
        SelectTestsRequest selectionRequest = SelectTestsRequest.create(
            rootProjectName,
            workUnitId,
            testTargetInputs.getInputs(),
            mandatoryTestsSplit.keySet(),
            mustRunTestsSplit.keySet(),
            timeout,
            SelectionOptions.create(
                alwaysSelectFlakyTests,
                SelectionOptions.Mode.valueOf(selectionMode.name()),
                selectionProfile.map((Function<SelectionProfile, SelectionProfileType> & Serializable) profile -> SelectionProfileType.valueOf(profile.name())).orElse(null),
                isCodeCoverageRequired
            )
        );
        // The same timeout is used twice: it is sent in the request body and set as the socket
        // timeout.
        HttpUriRequest request = buildHttpRequest(isDebugMode, selectionRequest, timeout);
        Result<SelectionResult, SelectionErrorType> selectionResult;
        // The try-with-resources closes the response. The inner finally drains the entity even
        // when handleResponse throws.
        try (CloseableHttpResponse response = sendRequest(selectionRequest, request, timeout)) {
            StatusLine statusLine = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            try {
                selectionResult = handleResponse(buildToolType, originalTestPlans, testTargetInputs, warningsConsumer, entity, statusLine, allTestsSplit, request);
            } finally {
                EntityUtils.consumeQuietly(entity);
            }
        } catch (SocketTimeoutException ex) {
            TimeoutException exception = new TimeoutException("Response timeout (" + DurationFormatter.format(timeout) + ") elapsed while waiting on response from server");
            exception.addSuppressed(ex);
            throw exception;
        }
        return selectionResult;
    }

    /**
     * The order of checks matters. Success needs both status 200 and the Smile content type.
     * Unauthorized is checked before problem+json, so a 401 with a problem body still yields
     * CLIENT_UNAUTHORIZED. Anything matching no branch throws TestSelectionException.
     */
    private Result<SelectionResult, SelectionErrorType> handleResponse(
        BuildToolType buildTool,
        TestPlan originalTestPlans,
        TestTargetInputs testTargetInputs,
        Consumer<String> allRemainingWarningsConsumer,
        HttpEntity entity,
        StatusLine statusLine,
        Map<ClassNameHash, List<TestIdentifier>> allTestsSplit,
        HttpUriRequest request
    ) throws IOException {
        // The content type header may be absent; the string literals are the equals receivers, so
        // a null contentType matches nothing.
        String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
        LOG.debug("Response ({}): {}", statusLine.getStatusCode(), contentType);

        Result<SelectionResult, SelectionErrorType> selectionResult;
        if (statusLine.getStatusCode() == 200 && "application/x-jackson-smile".equals(contentType)) {
            selectionResult = handleSelectionBody(allTestsSplit, testTargetInputs.getFilePathsByHash(), entity, originalTestPlans);
        } else if (ResponseStatuses.isUnauthorized(statusLine)) {
            // The missing-authentication warning is emitted only when no Authorization header was
            // sent. A rejected token just returns the failure.
            Header authorization = request.getFirstHeader("Authorization");
            if (authorization == null) {
                new WarningReporter(allRemainingWarningsConsumer).reportMissingAuthentication(buildTool, serverOptions.getServerUrl(), serverOptions.getAccessKeyProvider().describe(), null, serverOptions.getWarningDetails());
            }
            selectionResult = Result.failure(SelectionErrorType.CLIENT_UNAUTHORIZED);
        } else if ("application/problem+json".equals(contentType)) {
            selectionResult = Result.failure(handleProblemResponse(entity, allRemainingWarningsConsumer));
        } else if (ResponseStatuses.isNetworkUnavailable(statusLine)) {
            selectionResult = Result.failure(SelectionErrorType.BUILD_AGENT_NETWORK_UNAVAILABLE);
        } else if (ResponseStatuses.isServerError(statusLine)) {
            selectionResult = Result.failure(SelectionErrorType.SERVICE_INTERNAL_ERROR);
        } else {
            throw new TestSelectionException("Unexpected response from server: " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase() + " (" + contentType + ")");
        }
        return selectionResult;
    }

    /**
     * Builds a POST request for the tool type's endpoint, picked from the debug or normal table,
     * with "/v2" appended and resolved against the server URL.
     */
    private HttpUriRequest buildHttpRequest(boolean debugMode, SelectTestsRequest selectionRequest, Duration requestTimeout) throws IOException {
        Map<?, String> ptsClientIds = debugMode ? PtsEndpoints.PTS_DEBUG_ENDPOINTS_BY_TOOL_TYPE : PtsEndpoints.PTS_ENDPOINTS_BY_TOOL_TYPE;
        String toolTypeId = ptsClientIds.get(clientInfo.getToolType());
        URI requestUrl = serverOptions.getServerUrl().resolve(toolTypeId + "/v2");
        // A fresh random ID for each request, sent as X-Request-Id and read back by the debug log
        // in sendRequest.
        String requestId = UUID.randomUUID().toString();

        // The body comes from serializeRequest and is already gzip-compressed, which is why the
        // Content-Encoding header says gzip. Accept lists exactly the two content types
        // handleResponse decodes.
        RequestBuilder requestBuilder = RequestBuilder.post(requestUrl)
            .setEntity(
                EntityBuilder.create()
                    .setContentType(ContentType.create("application/x-jackson-smile"))
                    .setBinary(serializeRequest(selectionRequest))
                    .build()
            )
            .addHeader("Accept", String.join(", ", "application/x-jackson-smile", "application/problem+json"))
            .addHeader("Content-Encoding", "gzip")
            .addHeader("X-Request-Id", requestId)
            .setConfig(
                RequestConfig.copy(HttpClientFactory.defaultRequestConfig)
                    .setSocketTimeout(Math.toIntExact(requestTimeout.toMillis()))
                    .build()
            );

        // A bearer token is added only when the provider finds an access key for the server's
        // host.
        serverOptions.getAccessKeyProvider().findAccessKey(serverOptions.getServerUrl().getHost(), serverOptions.getAccessKeyOptions())
            .ifPresent((Consumer<String> & Serializable) token -> requestBuilder.addHeader("Authorization", "Bearer " + token));

        if (serverOptions.getProjectId() != null) {
            requestBuilder.addHeader("X-Project-Id", serverOptions.getProjectId());
        }

        return requestBuilder.build();
    }

    private CloseableHttpResponse sendRequest(SelectTestsRequest selectionRequest, HttpUriRequest request, Duration requestTimeout) throws IOException {
        // The guard avoids computing sizes and headers when debug logging is off. The X-Request-Id
        // header is present because buildHttpRequest always adds it.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Sending PTS request for project {}, test target {} with {} candidate tests and {} must run tests to {} with request ID {} using timeout {}",
                selectionRequest.getProjectCoordinates(),
                selectionRequest.getTargetPath(),
                selectionRequest.getCandidateTests().size(),
                selectionRequest.getMustRunTests().size(),
                request.getURI(),
                request.getFirstHeader("X-Request-Id").getValue(),
                requestTimeout
            );
        }
        return httpClient.execute(request);
    }

    /**
     * Three cases. With mustSelectAllTests, all tests are must-run. With no forced tests, all are
     * candidates. Otherwise, for plan {A,B,C} and forced {B}, the result is ({A,C},{B}). The
     * forced set is returned as given, even if it names tests outside the plan.
     */
    private static Pair<Set<TestIdentifier>, Set<TestIdentifier>> partitionTests(TestPlan originalTestPlans, Set<TestIdentifier> userForcedTests, boolean mustSelectAllTests) {
        Set<TestIdentifier> allTestIds = originalTestPlans.getMergedTestIds();
        if (mustSelectAllTests) {
            return Pair.of(Collections.emptySet(), allTestIds);
        } else {
            if (userForcedTests.isEmpty()) {
                return Pair.of(allTestIds, Collections.emptySet());
            } else {
                return Pair.of(allTestIds
                    .stream()
                    .filter((Predicate<TestIdentifier> & Serializable) id -> !userForcedTests.contains(id))
                    .collect(Collectors.toSet()), userForcedTests);
            }
        }
    }

    /**
     * Linear in the test count from 5 s at zero tests to 30 s at 1,000 tests or more. For example,
     * 400 tests gives 0.4 × 25,000 = 10,000 ms, plus 5 s, for 15 s; 2,500 tests is capped at 1.0,
     * giving 30 s.
     */
    private static Duration computeTimeout(int totalTestsSize) {
        double normalizedRequestSize = Math.min(1.0, totalTestsSize / 1000.0);
        return Duration.ofMillis((long) (normalizedRequestSize * TIMEOUT_RANGE_MILLIS)).plus(MIN_TIMEOUT);
    }

    /**
     * Only SELECT_TESTS produces a success. The two data-readiness states map to distinct error
     * types, and any other result type throws.
     */
    private Result<SelectionResult, SelectionErrorType> handleSelectionBody(Map<ClassNameHash, List<TestIdentifier>> allTestsHash, Map<FilePathHash, String> filePathsByHash, HttpEntity entity, TestPlan originalTestPlans) throws IOException {
        SelectTestsResponse selectionResponse = parseSelectionResponse(entity);
        SelectionResultType selectionResultType = selectionResponse.getResultType();
        LOG.debug("Selection Response: {}", selectionResultType);
        switch (selectionResultType) {
            case SELECT_TESTS:
                SelectionResult result = buildSelectionResult(selectionResponse, allTestsHash, filePathsByHash, originalTestPlans);
                return Result.success(result);
            case INSUFFICIENT_DATA:
                return Result.failure(SelectionErrorType.SERVICE_INSUFFICIENT_CHANGE_HISTORY);
            case PROCESSING_LAGGING:
                return Result.failure(SelectionErrorType.SERVICE_UNPROCESSED_EXECUTIONS);
            default:
                throw EnumErrors.unexpectedValue(selectionResultType);
        }
    }

    /**
     * Access problems are checked first and report a warning. orElseGet runs mapProblemToStatus
     * only when no access problem matched, so an unknown problem type throws only then.
     */
    private SelectionErrorType handleProblemResponse(HttpEntity entity, Consumer<String> warningsConsumer) throws IOException {
        ProblemResponse problem = parseProblem(entity);
        Optional<SelectionErrorType> errorTypeOptional = handleAccessProblem(problem, warningsConsumer);

        LOG.debug("Selection Problem Response: {}; Is project related error: {}", problem, errorTypeOptional.isPresent());

        return errorTypeOptional.orElseGet((Supplier<? extends SelectionErrorType> & Serializable) () -> mapProblemToStatus(problem));
    }

    /**
     * Each of the three project-access problem types reports its own warning naming the server
     * host and, where relevant, the project ID, and all three map to CLIENT_UNAUTHORIZED. Other
     * types return empty and fall through to mapProblemToStatus.
     */
    private Optional<SelectionErrorType> handleAccessProblem(ProblemResponse problem, Consumer<String> warningsConsumer) {
        WarningReporter warningReporter = new WarningReporter(warningsConsumer);
        switch (problem.getType()) {
            case "urn:gradle:enterprise:pts:projectAccessRequired":
                warningReporter.reportProjectAccessRequired(serverOptions.getServerUrl().getHost(), null);
                return Optional.of(SelectionErrorType.CLIENT_UNAUTHORIZED);
            case "urn:gradle:enterprise:pts:projectAccessDenied":
                warningReporter.reportProjectAccessDenied(serverOptions.getServerUrl().getHost(), serverOptions.getProjectId(), null);
                return Optional.of(SelectionErrorType.CLIENT_UNAUTHORIZED);
            case "urn:gradle:enterprise:pts:projectIdInvalid":
                warningReporter.reportInvalidProjectId(serverOptions.getServerUrl().getHost(), serverOptions.getProjectId(), null);
                return Optional.of(SelectionErrorType.CLIENT_UNAUTHORIZED);
            default:
                return Optional.empty();
        }
    }

    /**
     * A server-side timeout problem is reported as SERVICE_INTERNAL_ERROR rather than as a client
     * timeout. Any type not listed throws TestSelectionException with the whole problem in its
     * message.
     */
    private static SelectionErrorType mapProblemToStatus(ProblemResponse problem) {
        SelectionErrorType reason;
        switch (problem.getType()) {
            case "urn:gradle:enterprise:pts:disabled":
                reason = SelectionErrorType.SERVICE_EXTENSION_DISABLED;
                break;
            case "urn:gradle:enterprise:pts:timeout":
                reason = SelectionErrorType.SERVICE_INTERNAL_ERROR;
                break;
            case "urn:gradle:enterprise:pts:unsupportedVersion":
                reason = SelectionErrorType.UNSUPPORTED_CLIENT;
                break;
            default:
                throw new TestSelectionException("Unexpected problem response from server: " + problem);
        }
        return reason;
    }

    private ProblemResponse parseProblem(HttpEntity entity) throws IOException {
        return jsonMapper.readValue(entity.getContent(), ProblemResponse.class);
    }

    /**
     * Closing the GZIPOutputStream in the try block writes the gzip trailer first; reading baos
     * inside the block would yield a truncated stream.
     */
    private byte[] serializeRequest(SelectTestsRequest request) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(baos)) {
            smileMapper.writeValue(out, request);
        }
        return baos.toByteArray();
    }

    private SelectTestsResponse parseSelectionResponse(HttpEntity entity) throws IOException {
        return smileMapper.readValue(entity.getContent(), SelectTestsResponse.class);
    }

    /**
     * Identifiers sharing a last segment share one hash and one list, so a server decision about
     * that hash applies to all of them. groupingBy never creates an empty list.
     */
    private static Map<ClassNameHash, List<TestIdentifier>> groupByClassNameHash(Set<TestIdentifier> originalTestPlan) {
        return originalTestPlan
            .stream()
            .collect(Collectors.groupingBy((Function<TestIdentifier, ClassNameHash> & Serializable) id -> ClassNameHash.hashOf(id.getLastSegment())));
    }

    /**
     * Every hash in the response must be a key of allTestsSplit, because each translation step
     * looks it up there. The same map drives the filtered plan, both reason maps, the durations
     * and the debug data.
     */
    private static SelectionResult buildSelectionResult(SelectTestsResponse selectTestsResponse, Map<ClassNameHash, List<TestIdentifier>> allTestsSplit, Map<FilePathHash, String> filePathsByHash, TestPlan originalTestPlans) {
        TestPlan filteredTestPlan = filterTestPlan(allTestsSplit, selectTestsResponse, originalTestPlans);

        Map<SelectedReason, Set<TestIdentifier>> selectedTestsByReason = buildReasonMap(selectTestsResponse.getSelectedTests(), selectTestsResponse.getSelectionReasonDescriptions(), (ToIntFunction<SelectedTestEntry> & Serializable) SelectedTestEntry::getId, (ReasonFactory<SelectedReason> & Serializable) SelectedReason::create, allTestsSplit);
        Map<NotSelectedReason, Set<TestIdentifier>> notSelectedTestsByReason = buildReasonMap(selectTestsResponse.getNotSelectedTests(), selectTestsResponse.getNonSelectionReasonDescriptions(), (ToIntFunction<NotSelectedTestEntry> & Serializable) NotSelectedTestEntry::getId, (ReasonFactory<NotSelectedReason> & Serializable) NotSelectedReason::create, allTestsSplit);

        // Durations come from both selected and not-selected entries, skipping those without one.
        // Each identifier under a hash gets that hash's duration. toMap throws
        // IllegalStateException if one identifier is reached twice, for example when its hash is
        // listed under two reasons.
        Map<TestIdentifier, Duration> selectTestsDurations = Stream.concat(selectTestsResponse.getSelectedTests().values().stream().flatMap((Function<Set<SelectedTestInfo>, Stream<SelectedTestInfo>> & Serializable) Collection::stream), selectTestsResponse.getNotSelectedTests().values().stream().flatMap((Function<Set<SelectedTestInfo>, Stream<SelectedTestInfo>> & Serializable) Collection::stream))
            .filter((Predicate<SelectedTestInfo> & Serializable) it -> it.getDuration() != null)
            .flatMap((Function<SelectedTestInfo, Stream<Pair<TestIdentifier, Duration>>> & Serializable) it -> allTestsSplit.get(it.getClassNameHash()).stream().map((Function<TestIdentifier, Pair<TestIdentifier, Duration>> & Serializable) id -> Pair.of(id, it.getDuration())))
            .collect(Collectors.toMap((Function<Pair<TestIdentifier, Duration>, TestIdentifier> & Serializable) Map.Entry::getKey, (Function<Pair<TestIdentifier, Duration>, Duration> & Serializable) Map.Entry::getValue));

        SelectionDebugData debugData = buildDebugData(selectTestsResponse.getDebugData(), allTestsSplit, filePathsByHash);

        // The response must carry a selection profile, since requireNonNull throws otherwise, and
        // its name must exist in SelectionProfile.
        return SelectionResult.create(filteredTestPlan, selectedTestsByReason, notSelectedTestsByReason, selectTestsDurations, SelectionProfile.valueOf(Objects.requireNonNull(selectTestsResponse.getSelectionProfile()).name()), debugData, selectTestsResponse.getBuildIdsForCoverage());
    }

    /**
     * Collects the identifiers of all selected hashes into one set and passes its contains as the
     * filter predicate; the set is built once, before withFilteredTests runs. Any RuntimeException
     * is rethrown with a dump of the input map and the selected entries, keeping the cause.
     */
    private static TestPlan filterTestPlan(Map<ClassNameHash, List<TestIdentifier>> allTestsHash, SelectTestsResponseBase selectionResponse, TestPlan originalTestPlans) {
        try {
            return originalTestPlans.withFilteredTests(
                (Predicate<TestIdentifier> & Serializable) selectionResponse.getSelectedTests()
                    .values()
                    .stream()
                    .flatMap((Function<Set<SelectedTestInfo>, Stream<SelectedTestInfo>> & Serializable) Collection::stream)
                    .map((Function<SelectedTestInfo, ClassNameHash> & Serializable) SelectedTestInfo::getClassNameHash)
                    .map((Function<ClassNameHash, List<TestIdentifier>> & Serializable) allTestsHash::get)
                    .flatMap((Function<List<TestIdentifier>, Stream<TestIdentifier>> & Serializable) List::stream)
                    .collect(Collectors.toSet())::contains
            );
        } catch (RuntimeException e) {
            throw new RuntimeException(String.format(
                "Failed to create valid test plan.%n" +
                    "input=%s%n" +
                    "output=%s",
                DiagnosticFormatter.formatMap("input", allTestsHash, (Function<ClassNameHash, String> & Serializable) it -> String.valueOf(it.getValue()), (Function<TestIdentifier, String> & Serializable) TestIdentifier::getValue),
                DiagnosticFormatter.formatCollection("output", selectionResponse.getSelectedTests().values(), (Function<Set<SelectedTestInfo>, String> & Serializable) Object::toString)
            ), e);
        }
    }

    /**
     * Serves both selected and not-selected reasons. Each response key becomes a reason built from
     * its integer ID and its description, null when the key has no description. Its value is
     * expanded from hashes to the set of original identifiers.
     */
    private static <I, O extends SelectionReason> Map<O, Set<TestIdentifier>> buildReasonMap(
        Map<I, Set<SelectedTestInfo>> selectedTests,
        Map<I, String> descriptions,
        ToIntFunction<I> idExtractor,
        ReasonFactory<O> factory,
        Map<ClassNameHash, List<TestIdentifier>> allTestsSplit) {
        return selectedTests
            .entrySet()
            .stream()
            .collect(Collectors.toMap(
                (Function<Map.Entry<I, Set<SelectedTestInfo>>, O> & Serializable) entry ->
                    factory.create(
                        idExtractor.applyAsInt(entry.getKey()),
                        descriptions.get(entry.getKey())
                    ),
                (Function<Map.Entry<I, Set<SelectedTestInfo>>, Set<TestIdentifier>> & Serializable) entry ->
                    entry.getValue()
                        .stream()
                        .map((Function<SelectedTestInfo, ClassNameHash> & Serializable) SelectedTestInfo::getClassNameHash)
                        .map((Function<ClassNameHash, List<TestIdentifier>> & Serializable) allTestsSplit::get)
                        .flatMap((Function<List<TestIdentifier>, Stream<TestIdentifier>> & Serializable) List::stream)
                        .collect(Collectors.toSet())
            ));
    }

    /**
     * Returns null when the response has no debug data. Otherwise each hash's model score is
     * shared by every identifier under that hash.
     */
    private static SelectionDebugData buildDebugData(ResponseDebugData debugData, Map<ClassNameHash, List<TestIdentifier>> allTestsHash, Map<FilePathHash, String> filePathsByHash) {
        if (debugData == null) {
            return null;
        }
        Map<TestIdentifier, ModelScore> modelScoreByEntry = debugData.getSelectionDebugData()
            .entrySet()
            .stream()
            .flatMap((Function<Map.Entry<ClassNameHash, TestRelevanceData>, Stream<Pair<TestIdentifier, ModelScore>>> & Serializable) it -> {
                List<TestIdentifier> hashedTests = allTestsHash.get(it.getKey());

                ModelScore modelScore = ModelScore.create(
                    it.getValue().getRelevanceScore(),
                    it.getValue().getModelFeatures(),
                    debugData.getModelFeatureNames()
                );

                return hashedTests
                    .stream()
                    .map((Function<TestIdentifier, Pair<TestIdentifier, ModelScore>> & Serializable) id -> Pair.of(id, modelScore));
            })
            .collect(Collectors.toMap((Function<Pair<TestIdentifier, ModelScore>, TestIdentifier> & Serializable) Map.Entry::getKey, (Function<Pair<TestIdentifier, ModelScore>, ModelScore> & Serializable) Map.Entry::getValue));

        // The first identifier's last segment stands for the whole group, since grouping is by the
        // hash of that segment; get(0) is safe because groupingBy lists are never empty.
        Map<ClassNameHash, String> classNameByHash = new HashMap<>();
        allTestsHash.forEach((BiConsumer<ClassNameHash, List<TestIdentifier>> & Serializable) (hash, ids) ->
            classNameByHash.put(hash, ids.get(0).getLastSegment())
        );
        HashMappings hashMappings = HashMappings.create(filePathsByHash, classNameByHash);

        return SelectionDebugData.create(
            debugData.getRequestId(),
            debugData.getInferenceDataHash(),
            debugData.getSelectionDuration(),
            modelScoreByEntry,
            Nullables.map(
                debugData.getInputs(),
                (Function<Set<FilePathHash>, Set<String>> & Serializable) hashMappings::resolveFilePaths
            ),
            hashMappings
        );
    }

    /**
     * Lets buildReasonMap create either reason type from the numeric reason ID and its
     * description.
     */
    private interface ReasonFactory<T extends SelectionReason> {
        T create(int reasonId, String description);
    }

    /* default */ static class DiagnosticFormatter {

        /**
         * Format map for debug purposes.
         */
        /* default */ static <KEY, VAL> String formatMap(
            String name,
            Map<KEY, List<VAL>> map,
            Function<KEY, String> keyMapping,
            Function<VAL, String> valMapping
        ) {
            // Example: one key "h" with values a and b gives "#=1 [", then "   h: #=2[a,b]", then
            // "]" on separate lines. The name appears only in the failure text, which is appended
            // after whatever was already written.
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("#").append("=").append(map.size()).append(" [\n");
                map.forEach((BiConsumer<KEY, List<VAL>> & Serializable) (key, vals) ->
                    sb.append("   ").append(keyMapping.apply(key)).append(": ").append(formatCollection("values", vals, valMapping)).append("\n"));
                sb.append("]");
            } catch (RuntimeException e) {
                sb.append("Failed to stringify ").append(name).append(": ").append(formatStackTrace(e));
            }
            return sb.toString();
        }

        /**
         * Format collection for debug purposes.
         */
        /* default */ static <T> String formatCollection(
            String name,
            Collection<T> items,
            Function<T, String> itemMapping
        ) {
            // Example: items x and y give "#=2[x,y]"; an empty collection gives "#=0[]". On
            // failure the message follows any partial output.
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("#").append('=').append(items.size());
                sb.append(items.stream().map(itemMapping).collect(Collectors.joining(",", "[", "]")));
            } catch (RuntimeException e) {
                sb.append("Failed to stringify ").append(name).append(": ").append(formatStackTrace(e));
            }
            return sb.toString();
        }

        /**
         * Captures the full stack trace as a string so it can be embedded in the diagnostic text.
         */
        private static String formatStackTrace(RuntimeException e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }
    }

}
