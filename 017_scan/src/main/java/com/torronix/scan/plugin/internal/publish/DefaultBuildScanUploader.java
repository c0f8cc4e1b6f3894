/*
 * Sends the payload through ScanUploader with the given server's connection settings, adds the
 * checksum and token headers, and logs each network retry through the logger before returning the
 * result.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.HttpEntity;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.plugin.internal.logging.Logger;
import com.torronix.scan.upload.ScanUploader;
import com.torronix.scan.upload.UploadResult;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The upload through the scan uploader, with the upload token and the payload's SHA-512 (both
 * base64 without padding) as headers; network errors are retried and told to the logger.
 */
public final class DefaultBuildScanUploader implements BuildScanUploader {

    /**
     * Without padding a 64-byte SHA-512 encodes to 86 characters instead of 88.
     */
    private static final Base64.Encoder encoder = Base64.getEncoder().withoutPadding();

    private final Logger logger;

    public DefaultBuildScanUploader(Logger logger) {
        this.logger = logger;
    }

    @Override
    public RequestResult<UploadResult> upload(ConnectionSpec server, URL uploadUrl, String uploadToken, byte[] sha512Checksum, HttpEntity payload) {
        // connectionSpec runs before the header calls, so these two headers override any
        // same-named headers from the server settings. The retry message matches the count, e.g.
        // "2 retries remaining" but "1 retry remaining".
        return new ScanUploader().upload(uploadUrl, request -> request.configure(config -> config
            .connectionSpec(server)
            .header("X-Payload-Sha512", encoder.encodeToString(sha512Checksum))
            .header("X-Upload-Token", encoder.encodeToString(uploadToken.getBytes(StandardCharsets.UTF_8)))
            .onRetry((exception, retriesRemaining) -> logger.info(String.format(
                "Publishing build scan failed due to network error '%s' (%s %s remaining)...",
                exception, retriesRemaining, retriesRemaining == 1 ? "retry" : "retries")))
        ).build(payload)).execute();
    }
}
