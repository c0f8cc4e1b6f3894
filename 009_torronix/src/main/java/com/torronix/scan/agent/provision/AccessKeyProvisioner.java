/*
 * Obtains an access key through a two-request handshake with the server. First it POSTs to the
 * provision-access-key init endpoint, built from the tool type, agent version and default
 * description. The JSON reply gives a confirm link and a fetch link. The confirm link is handed to
 * the LinkOpener, and then the fetch link is POSTed to read back a key and a message. Transport or
 * reader failures at either step end the flow with AccessKeyResult.failure, and a fetch reply
 * without a key becomes AccessKeyResult.error.
 */
package com.torronix.scan.agent.provision;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.HttpClient;
import com.torronix.scan.agent.http.ServerClient;
import com.torronix.scan.agent.http.ServerConfig;
import com.torronix.scan.agent.http.ServerUri;
import com.torronix.scan.agent.remote.http.request.ClientRequest;
import com.torronix.scan.agent.remote.http.request.RequestSpec;
import com.torronix.scan.agent.remote.http.result.BodyReader;
import com.torronix.scan.agent.remote.http.result.RequestResult;
import com.torronix.scan.agent.remote.http.result.ResponseBody;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.Map;
import java.util.Optional;

public final class AccessKeyProvisioner {

    public AccessKeyResult provisionAccessKey(ServerConfig connectionSpec, BuildAgentToolVersion buildAgentToolVersion, String defaultDescription, AccessKeyProvisioner.LinkOpener confirmLinkOpener) {
        // Both requests share this client and one RequestSpec derived from the server's transport
        // settings, so the proxies, trust mode, headers and retry count are the same for both.
        HttpClient httpClient = new HttpClient();
        ServerUri initAddress = connectionSpec.address.endpoint("provision-access-key", "init", buildAgentToolVersion.toolType.identifier(), buildAgentToolVersion.agentVersion.asString(), defaultDescription);

        RequestSpec requestSpec = RequestSpec.from(connectionSpec.settings);

        RequestResult<ProvisionLinks> initResult = sendRequest(httpClient, requestSpec, initAddress, (BodyReader<ProvisionLinks> & Serializable) response -> requestProvisionLinks(connectionSpec.address, response));
        // If init fails, no link is opened and no fetch is attempted.
        if (initResult.isFailure()) {
            return AccessKeyResult.failure(initResult.getFailure());
        }

        ProvisionLinks confirmAndFetchUri = initResult.getValue();
        // Opening the confirm link happens before the fetch request. The fetch is sent as soon as
        // open returns.
        confirmLinkOpener.open(confirmAndFetchUri.confirmUri.toUri());
        return fetchAccessKey(httpClient, requestSpec, confirmAndFetchUri.fetchUri);
    }

    private static AccessKeyResult fetchAccessKey(HttpClient httpClient, RequestSpec requestBase, ServerUri fetchUrl) {
        RequestResult<FetchedKey> response = sendRequest(httpClient, requestBase, fetchUrl, (BodyReader<FetchedKey> & Serializable) AccessKeyProvisioner::readFetchedKey);
        if (response.isFailure()) {
            return AccessKeyResult.failure(response.getFailure());
        }
        FetchedKey result = response.getValue();

        // A missing "key" property, or an explicit null, counts as an error, and the server's
        // message, which may also be null, is passed on.
        if (result.accessKey == null) {
            return AccessKeyResult.error(result.message);
        } else {
            return AccessKeyResult.of(result.accessKey, result.message);
        }
    }

    /**
     * Runs as the body reader inside HttpClient.exchange. An IllegalStateException thrown here,
     * such as a missing value, is therefore reported as an unexpected request failure rather than
     * thrown to the caller. Only resolving the fetch value is wrapped with an error message that
     * names the value.
     */
    private static ProvisionLinks requestProvisionLinks(ServerClient serverClient, ResponseBody responseBody) throws IOException {
        Map<String, Object> properties = responseBody.json("application/vnd.gradle.key-provision-init+json").asMap();
        String kindPrefix = "confirm";
        String confirmState = requireValue(properties, kindPrefix);
        kindPrefix = "fetch";
        String fetchStateString = requireValue(properties, kindPrefix);
        ServerUri confirmUri = serverClient.resolve(confirmState);
        ServerUri fetchUri;
        try {
            fetchUri = serverClient.resolve(fetchStateString);
        } catch (Exception ex) {
            throw new IllegalStateException("invalid fetch address: " + fetchStateString + ": " + ex.getMessage());
        }
        return new ProvisionLinks(confirmUri, fetchUri);
    }

    private static FetchedKey readFetchedKey(ResponseBody responseBody) throws IOException {
        // Both properties are optional here, and a missing one reads as null.
        Map<String, String> properties = responseBody.json("application/vnd.gradle.key-provision-fetch+json").asStringMap();
        return new FetchedKey(properties.get("key"), properties.get("message"));
    }

    /**
     * Any non-null value, JSON string or not, is accepted and turned into text with toString.
     */
    private static String requireValue(Map<String, Object> properties, String key) {
        Object state = properties.get(key);
        if (state == null) {
            throw new IllegalStateException(key + " value missing from init response");
        }
        return state.toString();
    }

    /**
     * Every request in this flow is a POST with no body, read by the given BodyReader. Retries and
     * redirects are handled by HttpClient.send.
     */
    private static <T> RequestResult<T> sendRequest(HttpClient httpClient, RequestSpec requestBase, ServerUri fetchUrl, BodyReader<T> reader) {
        return httpClient.send(new ClientRequest<>(requestBase, fetchUrl, ClientRequest.HttpMethod.POST, Optional.empty(), reader));
    }

    private static final class ProvisionLinks {

        private final ServerUri confirmUri;
        private final ServerUri fetchUri;

        private ProvisionLinks(ServerUri confirmUri, ServerUri fetchUri) {
            this.confirmUri = confirmUri;
            this.fetchUri = fetchUri;
        }

    }

    private static final class FetchedKey {

        private final String accessKey;
        private final String message;

        public FetchedKey(String accessKey, String message) {
            this.accessKey = accessKey;
            this.message = message;
        }

    }

    /**
     * Called with the confirm link between the two requests. The fetch request follows only after
     * this call returns.
     */
    public interface LinkOpener {
        void open(URI confirmUri);
    }

}
