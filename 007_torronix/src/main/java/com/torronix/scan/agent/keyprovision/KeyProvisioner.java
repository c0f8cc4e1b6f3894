/*
 * Obtains an access key from the server with two POST requests. An init request returns JSON with
 * a confirm address and a fetch address, and both are resolved against the server's base URL. The
 * confirm URI goes to the caller's LinkOpener, then a POST to the fetch address yields a
 * provisioned or rejected KeyProvisioningResult. If either RequestResult is a failure, it is
 * returned as a failed result. Both requests share one HttpExecutor and one RetryPolicy built from
 * the connection spec.
 */
package com.torronix.scan.agent.keyprovision;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.nullability.Nullable;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.request.RetryPolicy;
import com.torronix.scan.client.http.result.FailureDetail;
import com.torronix.scan.client.http.result.HttpResponse;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.http.result.ResponseParseException;
import com.torronix.scan.http.HttpExecutor;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Optional;

public final class KeyProvisioner {

    public static final String INIT_MEDIA_TYPE = "application/vnd.gradle.key-provision-init+json";
    public static final String FETCH_MEDIA_TYPE = "application/vnd.gradle.key-provision-fetch+json";
    private static final String PROVISION_PATH = "provision-access-key";
    private static final String INIT_ACTION = "init";
    private static final String CONFIRM_KEY = "confirm";
    private static final String FETCH_KEY = "fetch";
    private static final String KEY_FIELD = "key";
    private static final String MESSAGE_FIELD = "message";

    /**
     * Called once with the confirm URI after init succeeds and before the fetch request is sent.
     */
    public interface LinkOpener {
        void open(URI uri);
    }

    public KeyProvisioningResult provision(
            ConnectionSpec connectionSpec,
            BuildAgentToolVersion buildAgentToolVersion,
            String defaultDescription,
            LinkOpener confirmLinkOpener
    ) {
        // The ServiceClient of scan/agent/remote/http that this class was written against is in no
        // part; 017's HttpExecutor is the plugin's client for the same server, which the token
        // request and the upload use, so it sends with the same connection settings and retries.
        HttpExecutor client = new HttpExecutor();

        // The path is provision-access-key/init/<tool path segment>/<agent version>/<default
        // description>. The tool's path segment is its name in addresses, BuildToolType.asString,
        // as in the publish path: "gradle" for Gradle.
        URL initAddress = connectionSpec.endpoints.url(PROVISION_PATH, new String[]{INIT_ACTION, buildAgentToolVersion.toolType.asString(), buildAgentToolVersion.agentVersion.asString(), defaultDescription});

        RetryPolicy requestBase = RetryPolicy.configure(requestBaseBuilder -> requestBaseBuilder.connectionSpec(connectionSpec));

        // The parser resolves the answer's addresses against connectionSpec.baseUrl, so the server
        // may return relative paths.
        RequestResult<InitResponse> initResult = postRequest(client, requestBase, initAddress, response -> parseInitResponse(connectionSpec.baseUrl, response));
        if (initResult.isFailure()) {
            return KeyProvisioningResult.failed(initResult.getFailure());
        }

        InitResponse initResponse = initResult.getValue();
        confirmLinkOpener.open(initResponse.confirmUri);

        return fetchKey(client, requestBase, initResponse.fetchUrl);
    }

    private static KeyProvisioningResult fetchKey(
        HttpExecutor client,
        RetryPolicy requestBase,
        URL fetchAddress
    ) {
        RequestResult<FetchResponse> fetchResult = postRequest(client, requestBase, fetchAddress, KeyProvisioner::parseFetchResponse);
        if (fetchResult.isFailure()) {
            return KeyProvisioningResult.failed(fetchResult.getFailure());
        }

        FetchResponse fetchResponse = fetchResult.getValue();
        // A fetch answer without a key counts as rejected; the message, possibly null, is passed
        // on in both cases.
        if (fetchResponse.accessKey == null) {
            return KeyProvisioningResult.rejected(fetchResponse.message);
        }
        return KeyProvisioningResult.provisioned(fetchResponse.accessKey, fetchResponse.message);
    }

    private static InitResponse parseInitResponse(URL server, HttpResponse parsedResponse) throws IOException {

        Map<String, Object> message = content(parsedResponse, INIT_MEDIA_TYPE);

        String confirmAddress = requireValue(message, CONFIRM_KEY);
        String fetchAddress = requireValue(message, FETCH_KEY);

        URI confirmUri;
        try {
            // URL(context, spec) resolves a relative address against the server URL and keeps an
            // absolute one as given; a malformed one throws MalformedURLException, an IOException
            // this method declares.
            confirmUri = new URL(server, confirmAddress).toURI();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Confirm address '" + confirmAddress + "' is an invalid URI: " + e.getReason());
        }

        URL fetchUrl;
        try {
            // Unlike the confirm address, any failure here, a malformed URL included, becomes
            // IllegalStateException.
            fetchUrl = new URL(server, fetchAddress);
        } catch (Exception e) {
            throw new IllegalStateException("invalid fetch address: " + fetchAddress + ": " + e.getMessage());
        }

        return new InitResponse(confirmUri, fetchUrl);
    }

    private static FetchResponse parseFetchResponse(HttpResponse parsedResponse) throws IOException {
        // Absent key or message fields come back as null rather than as errors.
        Map<String, Object> fetchResponse = content(parsedResponse, FETCH_MEDIA_TYPE);
        return new FetchResponse(
            (String) fetchResponse.get(KEY_FIELD),
            (String) fetchResponse.get(MESSAGE_FIELD)
        );
    }

    /**
     * The JSON object of a successful answer of the given media type; anything else fails the
     * request.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(HttpResponse response, String mediaType) throws IOException {
        // The body is read before the checks so that the failure detail can carry it along with
        // the status code.
        String body = response.bodyText();
        // A prefix test, so a content type with parameters after the media type still passes.
        if (!response.isSuccessful() || !response.contentType().startsWith(mediaType)) {
            throw new ResponseParseException(FailureDetail.fromResponse(response.statusCode, body));
        }
        // A new ObjectMapper is made on each call, and the JSON root must be an object to bind to
        // Map.
        return new ObjectMapper().readValue(body, Map.class);
    }

    /**
     * A missing or JSON-null value fails with IllegalStateException naming the key; any other
     * value is turned into text with toString.
     */
    private static String requireValue(Map<String, Object> fields, String key) {
        Object value = fields.get(key);
        if (value == null) {
            throw new IllegalStateException(key + " value missing from init response");
        }
        return value.toString();
    }

    private static <T> RequestResult<T> postRequest(
            HttpExecutor client,
            RetryPolicy requestBase,
            URL address,
            HttpRequest.Parser<T> responseHandler
    ) {
        // Each request is a POST built from the shared retry policy; the returned RequestResult
        // holds either the parsed value or the failure.
        return client.execute(new HttpRequest<>(requestBase, address, HttpRequest.Method.POST, Optional.empty(), responseHandler));
    }

    /**
     * Both addresses are already resolved against the server base URL.
     */
    private static final class InitResponse {
        private final URI confirmUri;
        private final URL fetchUrl;

        private InitResponse(URI confirmUri, URL fetchUrl) {
            this.confirmUri = confirmUri;
            this.fetchUrl = fetchUrl;
        }
    }

    /**
     * A null accessKey means the request was rejected; otherwise the key was provisioned.
     */
    private static final class FetchResponse {
        @Nullable
        private final String accessKey;
        @Nullable
        private final String message;

        public FetchResponse(@Nullable String accessKey, @Nullable String message) {
            this.accessKey = accessKey;
            this.message = message;
        }
    }
}
