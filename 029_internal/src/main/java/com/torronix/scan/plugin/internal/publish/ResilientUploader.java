/*
 * Uploads a build scan payload by HTTP POST and repeats the whole request when the server answers
 * with a body that marks the failure as retryable. Up to two such repeats are allowed, so at most
 * three requests are sent. The onRetry callback only logs the retries that the HTTP client
 * performs itself.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.transport.http.ConnectionSpec;
import com.torronix.scan.transport.http.HttpClient;
import com.torronix.scan.transport.http.request.HttpRequest;
import com.torronix.scan.transport.http.request.Payload;
import com.torronix.scan.transport.http.request.RequestBody;
import com.torronix.scan.transport.http.request.RequestOptions;
import com.torronix.scan.transport.http.result.HttpResult;
import com.torronix.scan.transport.ingest.response.UploadResponse;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;

public final class ResilientUploader implements RetryingUploader {

    /**
     * Header values are Base64 encoded without trailing padding characters.
     */
    private static final Base64.Encoder encoder = Base64.getEncoder().withoutPadding();

    private static final int MAX_RETRIES = 2;

    private final BuildScanLogger logger;

    public ResilientUploader(BuildScanLogger logger) {
        this.logger = logger;
    }

    @Override
    public HttpResult<UploadResponse> publish(ConnectionSpec connectionSpec, URL uploadUrl, String uploadToken, byte[] sha512Checksum, Payload payload) {
        return publishWithRetries(connectionSpec, uploadUrl, uploadToken, sha512Checksum, payload, MAX_RETRIES);
    }

    private HttpResult<UploadResponse> publishWithRetries(ConnectionSpec connectionSpec, URL uploadUrl, String uploadToken, byte[] sha512Checksum, Payload payload, int retries) {
        // A new HttpClient is built for each attempt. Both the checksum and the token are sent
        // Base64 encoded, and the token is first turned into UTF-8 bytes.
        HttpResult<UploadResponse> result = new HttpClient().execute(new HttpRequest<>(RequestOptions.build(options -> options.connectionSpec(connectionSpec)
            .timeout(Duration.ofSeconds(30))
            .header("X-Payload-Sha512", encoder.encodeToString(sha512Checksum))
            .header("X-Upload-Token", encoder.encodeToString(uploadToken.getBytes(StandardCharsets.UTF_8)))
            .onRetry((exception, retriesRemaining) -> {
                // Chooses the singular or plural word, so 1 prints "1 retry" and 2 prints "2
                // retries".
                String retryOrRetries = retriesRemaining == 1 ? "retry" : "retries";
                logger.log(String.format("Publishing build scan failed due to network error '%s' (%s %s remaining)...", exception, retriesRemaining, retryOrRetries));
            })
        ), uploadUrl, HttpRequest.Method.POST,
            Optional.of(new RequestBody("application/vnd.gradle.scan", payload)),
            UploadResponse::parse
        ));
        // The count goes down by one on each call: 2, then 1, then 0. At 0 the last result is
        // returned even if it is marked retryable.
        if (retries > 0 && isRetryable(result)) {
            // The message logged is the server's own explanation, taken from the retryable
            // response body.
            logRetry(result.getResponse().getBody().message, retries);
            return publishWithRetries(connectionSpec, uploadUrl, uploadToken, sha512Checksum, payload, retries - 1);
        }
        return result;
    }

    private void logRetry(String message, int retriesRemaining) {
        String retryOrRetries = retriesRemaining == 1 ? "retry" : "retries";
        logger.log(String.format("Publishing build scan failed due to '%s' (%s %s remaining)...", message, retriesRemaining, retryOrRetries));
    }

    // only a received response whose body marks the failure as retryable is retried
    private static boolean isRetryable(HttpResult<UploadResponse> response) {
        // Error results and responses without a body are never repeated; they are returned to the
        // caller unchanged.
        return !response.isError() && response.getResponse().hasBody() && response.getResponse().getBody().retryable;
    }

}
