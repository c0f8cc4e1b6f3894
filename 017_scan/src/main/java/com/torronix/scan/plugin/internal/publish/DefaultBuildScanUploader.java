package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.request.RequestBody;
import com.torronix.scan.client.http.request.RetryPolicy;
import com.torronix.scan.client.http.result.FailureDetail;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.http.result.ResponseParseException;
import com.torronix.scan.http.HttpExecutor;
import com.torronix.scan.plugin.internal.logging.Logger;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * Sends the scan to the upload address the token answer gave, with the upload token and the
 * payload's SHA-512 (both base64 without padding).
 */
public final class DefaultBuildScanUploader {

    private static final Base64.Encoder encoder = Base64.getEncoder().withoutPadding();

    private final Logger logger;

    public DefaultBuildScanUploader(Logger logger) {
        this.logger = logger;
    }

    public RequestResult<String> upload(ConnectionSpec server, URL uploadUrl, String uploadToken, byte[] sha512Checksum, RequestBody.Writer payload) {
        RetryPolicy settings = RetryPolicy.configure(builder -> builder
            .connectionSpec(server)
            .header("X-Payload-Sha512", encoder.encodeToString(sha512Checksum))
            .header("X-Upload-Token", encoder.encodeToString(uploadToken.getBytes(StandardCharsets.UTF_8)))
            .onRetry((exception, retriesRemaining) -> logger.info(String.format(
                "Publishing build scan failed due to network error '%s' (%s %s remaining)...",
                exception, retriesRemaining, retriesRemaining == 1 ? "retry" : "retries")))
        );
        return new HttpExecutor().execute(new HttpRequest<>(
            settings,
            uploadUrl,
            HttpRequest.Method.POST,
            Optional.of(new RequestBody("application/vnd.gradle.scan", payload)),
            response -> {
                String body = response.bodyText();
                if (!response.isSuccessful()) {
                    throw new ResponseParseException(FailureDetail.fromResponse(response.statusCode, body));
                }
                return body;
            }
        ));
    }
}
