package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.RequestBody;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.model.token.TokenResponse;
import com.torronix.scan.plugin.internal.logging.ScanLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * Publishes a spooled scan: asks the server for a token, uploads the scan where the token says,
 * and prints the scan's link.
 */
public final class ScanPublication {

    /**
     * Takes over the upload after the token request, such as the background upload process. True
     * when it did; false leaves the upload to the build.
     */
    public interface Handoff {
        boolean upload(TokenResponse.Ack ack, byte[] payload, byte[] sha512) throws IOException;
    }

    public static TokenResponse.Ack publish(ScanLogger logger, BuildAgentToolVersion agent, String buildId, ConnectionSpec server, File scan, Optional<String> accessKey) {
        return publish(logger, agent, buildId, server, scan, accessKey, null);
    }

    /**
     * Returns the server's acknowledgement (the scan's id and link), or null when it was not
     * published (the reason is logged).
     */
    public static TokenResponse.Ack publish(ScanLogger logger, BuildAgentToolVersion agent, String buildId, ConnectionSpec server, File scan, Optional<String> accessKey, Handoff handoff) {
        logger.info("");
        logger.info("Publishing build scan...");
        try {
            byte[] payload = Files.readAllBytes(scan.toPath());
            RequestResult<TokenResponse> token = new DefaultTokenRequester(logger::info, agent, buildId)
                .requestToken(server, payload.length, accessKey);
            if (token.isFailure()) {
                logger.error("Publishing failed: " + token.getFailure());
                return null;
            }
            if (token.getValue().isRejected()) {
                logger.error("Publishing failed: " + token.getValue().getRejection());
                return null;
            }
            TokenResponse.Ack ack = token.getValue().getAck();
            byte[] sha512 = sha512(payload);
            if (handoff != null && handoff.upload(ack, payload, sha512)) {
                logAck(logger, ack);
                return ack;
            }
            RequestResult<String> upload = new DefaultBuildScanUploader(logger::info)
                .upload(server, ack.uploadUrl, ack.uploadToken, sha512, new RequestBody.Writer() {
                    @Override
                    public int length() {
                        return payload.length;
                    }

                    @Override
                    public void write(OutputStream out) throws IOException {
                        out.write(payload);
                    }
                });
            if (upload.isFailure()) {
                logger.error("Publishing failed: " + upload.getFailure());
                return null;
            }
            logAck(logger, ack);
            return ack;
        } catch (IOException e) {
            logger.error("Publishing failed", e);
            return null;
        }
    }

    private static void logAck(ScanLogger logger, TokenResponse.Ack ack) {
        logger.infoStyled(ScanLogger.LogStyle.Identifier, ack.url);
        if (ack.message != null) {
            logger.info(ack.message);
        }
    }

    static byte[] sha512(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private ScanPublication() {
    }
}
