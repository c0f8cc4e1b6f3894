/*
 * Requests a token from the server for a payload of a given size. requestToken builds the target
 * URL from the connection's endpoints, the tool type and the agent version. It packs the tool and
 * agent versions, the invocation id, the payload size and an optional access key into a JSON body,
 * and POSTs it through an HttpExecutor whose retry policy logs each network retry.
 * TokenResponse::parse turns the response into the returned RequestResult. The logger, versions
 * and invocation id are fixed at construction and shared by every call.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.core.JsonFactory;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.http.HttpExecutor;
import com.torronix.scan.client.http.request.BodyEncoder;
import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.request.RequestBody;
import com.torronix.scan.client.http.request.RetryPolicy;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.model.token.TokenResponse;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;

final class DefaultTokenRequester implements TokenRequester {

    private final Logger logger;

    private final BuildAgentToolVersion buildAgentToolVersion;
    /**
     * Sent in every request body as providedBuildId.
     */
    private final String invocationId;

    DefaultTokenRequester(Logger logger,
        BuildAgentToolVersion buildAgentToolVersion,
        String buildInvocationId) {
        this.logger = logger;
        this.buildAgentToolVersion = buildAgentToolVersion;
        this.invocationId = buildInvocationId;
    }

    @Override
    public RequestResult<TokenResponse> requestToken(
        ConnectionSpec connectionSpec,
        long payloadSize,
        Optional<String> accessKey
    ) {
        URL resultTokenUrl = buildTokenUrl(connectionSpec);
        // An empty accessKey becomes null here, which makes serializeTokenRequest leave the
        // accessKey field out of the JSON entirely.
        TokenRequest tokenRequest = new TokenRequest(
            buildAgentToolVersion.toolType.asString(),
            buildAgentToolVersion.toolVersion.asString(),
            buildAgentToolVersion.agentVersion.asString(),
            invocationId,
            payloadSize,
            accessKey.orElse(null)
        );

        // A fresh executor is created per call, and retries follow the policy built from
        // connectionSpec.
        return new HttpExecutor().execute(
            new HttpRequest<>(
                createRetryingRequest(connectionSpec),
                resultTokenUrl,
                HttpRequest.Method.POST,
                Optional.of(new RequestBody(
                    "application/vnd.gradle.scan-token-request+json",
                    BodyEncoder.encode(serializeTokenRequest(tokenRequest))
                )),
                TokenResponse::parse
            )
        );
    }

    private RetryPolicy createRetryingRequest(ConnectionSpec connectionSpec) {
        return RetryPolicy.configure(builder -> builder
            .connectionSpec(connectionSpec)
            .onRetry((exception, retriesRemaining) -> {
                // Picks the noun for the log line: 1 remaining gives "1 retry", 2 gives "2
                // retries", and 0 gives "0 retries".
                String retryOrRetries = retriesRemaining == 1 ? "retry" : "retries";
                logger.info(String.format(
                    "Publishing build scan failed due to network error '%s' (%s %s remaining)...",
                    exception,
                    retriesRemaining,
                    retryOrRetries
                ));
            })
        );
    }

    /**
     * The path is scans/publish followed by the tool type, the agent version and the literal
     * token; the tool version travels only in the body.
     */
    private URL buildTokenUrl(ConnectionSpec connectionSpec) {
        return connectionSpec.endpoints.url("scans/publish", new String[]{
            buildAgentToolVersion.toolType.asString(),
            buildAgentToolVersion.agentVersion.asString(),
            "token"
        });
    }

    private static byte[] serializeTokenRequest(TokenRequest tokenRequest) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Closing the generator at the end of this block flushes the JSON into outputStream, so
        // toByteArray must only run after the block.
        try (JsonGenerator json = new JsonFactory().createGenerator(outputStream)) {
            json.writeStartObject();

            json.writeStringField("buildToolType", tokenRequest.buildToolType);
            json.writeStringField("buildToolVersion", tokenRequest.buildToolVersion);
            json.writeStringField("buildAgentVersion", tokenRequest.buildAgentVersion);
            json.writeStringField("providedBuildId", tokenRequest.providedBuildId);

            json.writeNumberField("payloadSize", tokenRequest.payloadSize);

            // A null key is omitted rather than written as a JSON null.
            if (tokenRequest.accessKey != null) {
                json.writeStringField("accessKey", tokenRequest.accessKey);
            }

            json.writeEndObject();
        } catch (IOException e) {
            // Generator failures reach the caller of requestToken as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }

        return outputStream.toByteArray();
    }

    /**
     * Immutable bundle of request values, in which only accessKey is marked nullable.
     */
    private static final class TokenRequest {

        final String buildToolType;
        final String buildToolVersion;
        final String buildAgentVersion;
        final String providedBuildId;
        final long payloadSize;

        @Nullable
        final String accessKey;

        TokenRequest(String buildToolType, String buildToolVersion, String buildAgentVersion, String providedBuildId, long payloadSize, @Nullable String accessKey) {
            this.buildToolType = buildToolType;
            this.buildToolVersion = buildToolVersion;
            this.buildAgentVersion = buildAgentVersion;
            this.providedBuildId = providedBuildId;
            this.payloadSize = payloadSize;
            this.accessKey = accessKey;
        }
    }
}
