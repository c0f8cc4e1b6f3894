package com.torronix.scan.agent.keyprovision;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.nullability.Nullable;
import com.torronix.scan.agent.remote.http.ConnectionSpec;
import com.torronix.scan.agent.remote.http.ServerAddress;
import com.torronix.scan.agent.remote.http.ServiceClient;
import com.torronix.scan.agent.remote.http.request.Request;
import com.torronix.scan.agent.remote.http.request.RequestBase;
import com.torronix.scan.agent.remote.http.response.Response;
import com.torronix.scan.agent.remote.http.response.ResponseReader;
import com.torronix.scan.agent.remote.http.response.ResponseResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Optional;

/**
 * Provisions an access key in two POST steps. An init request returns a confirm link and a fetch
 * address. The link is opened for the user, then the fetch request returns either the key or a
 * rejection.
 */
public final class KeyProvisioner {

    public static final String INIT_MEDIA_TYPE = "application/vnd.gradle.key-provision-init+json";
    public static final String FETCH_MEDIA_TYPE = "application/vnd.gradle.key-provision-fetch+json";
    private static final String PROVISION_PATH = "provision-access-key";
    private static final String INIT_ACTION = "init";
    private static final String CONFIRM_KEY = "confirm";
    private static final String FETCH_KEY = "fetch";
    private static final String KEY_FIELD = "key";
    private static final String MESSAGE_FIELD = "message";

    public interface LinkOpener {
        void open(URI uri);
    }

    public KeyProvisioningResult provision(
            ConnectionSpec connectionSpec,
            BuildAgentToolVersion buildAgentToolVersion,
            String defaultDescription,
            LinkOpener confirmLinkOpener
    ) {
        ServiceClient client = new ServiceClient();

        // The path is provision-access-key/init/<tool path segment>/<agent version>/<default
        // description>.
        URL initAddress = connectionSpec.server.resolvePath(new String[]{PROVISION_PATH, INIT_ACTION, buildAgentToolVersion.toolType.pathSegment(), buildAgentToolVersion.agentVersion.asString(), defaultDescription});

        RequestBase requestBase =
                RequestBase.create(requestBaseBuilder -> requestBaseBuilder.securitySettings(connectionSpec.securitySettings).networkSettings(connectionSpec.networkSettings));

        ResponseResult<InitResponse> initResult = postRequest(client, requestBase, initAddress, response -> parseInitResponse(connectionSpec.server, response));
        // If init fails, no link is opened and no fetch is attempted.
        if (initResult.isFailure()) {
            return KeyProvisioningResult.failed(initResult.failure());
        }

        InitResponse initResponse = initResult.value();
        // The link is opened before the fetch request is sent.
        confirmLinkOpener.open(initResponse.confirmUri);

        return fetchKey(client, requestBase, initResponse.fetchUrl);
    }

    private static KeyProvisioningResult fetchKey(
        ServiceClient client,
        RequestBase requestBase,
        URL fetchAddress
    ) {
        ResponseResult<FetchResponse> fetchResult = postRequest(client, requestBase, fetchAddress, KeyProvisioner::parseFetchResponse);
        if (fetchResult.isFailure()) {
            return KeyProvisioningResult.failed(fetchResult.failure());
        }

        FetchResponse fetchResponse = fetchResult.value();
        // A response without a key counts as a rejection. Its message may be null.
        if (fetchResponse.accessKey == null) {
            return KeyProvisioningResult.rejected(fetchResponse.message);
        }
        return KeyProvisioningResult.provisioned(fetchResponse.accessKey, fetchResponse.message);
    }

    /**
     * Both addresses are required and are resolved against the server address. A bad value raises
     * IllegalStateException rather than IOException.
     */
    private static InitResponse parseInitResponse(ServerAddress server, Response parsedResponse) throws IOException {

        Map<String, Object> message = parsedResponse.content(INIT_MEDIA_TYPE).asObjectMap();

        String confirmAddress = requireValue(message, CONFIRM_KEY);
        String fetchAddress = requireValue(message, FETCH_KEY);

        URI confirmUri;
        try {
            // toURI can still fail with URISyntaxException for a URL that isn't a valid URI.
            confirmUri = server.resolve(confirmAddress, new String[0]).toURI();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Confirm address '" + confirmAddress + "' is an invalid URI: " + e.getReason());
        }

        URL fetchUrl;
        try {
            fetchUrl = server.resolve(fetchAddress, new String[0]);
        } catch (Exception e) {
            throw new IllegalStateException("invalid fetch address: " + fetchAddress + ": " + e.getMessage());
        }

        return new InitResponse(confirmUri, fetchUrl);
    }

    private static FetchResponse parseFetchResponse(Response parsedResponse) throws IOException {
        Map<String, String> fetchResponse = parsedResponse.content(FETCH_MEDIA_TYPE).asStringMap();
        return new FetchResponse(
            fetchResponse.get(KEY_FIELD),
            fetchResponse.get(MESSAGE_FIELD)
        );
    }

    /**
     * Any non-null value is accepted and turned into text with toString.
     */
    private static String requireValue(Map<String, Object> fields, String key) {
        Object value = fields.get(key);
        if (value == null) {
            throw new IllegalStateException(key + " value missing from init response");
        }
        return value.toString();
    }

    private static <T> ResponseResult<T> postRequest(
            ServiceClient client,
            RequestBase requestBase,
            URL address,
            ResponseReader<T> responseHandler
    ) {
        return client.execute(new Request<>(requestBase, address, Request.Method.POST, Optional.empty(), responseHandler));
    }

    private static final class InitResponse {
        private final URI confirmUri;
        private final URL fetchUrl;

        private InitResponse(URI confirmUri, URL fetchUrl) {
            this.confirmUri = confirmUri;
            this.fetchUrl = fetchUrl;
        }
    }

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
