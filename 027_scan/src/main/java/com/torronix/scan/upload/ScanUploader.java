/*
 * Builds a scan upload as a POST call. First the request builder gets a read timeout taken from a
 * system property, then the caller adds the payload, and the payload is wrapped as an entity of
 * the scan media type. The response is decoded by its content type: an acknowledgement becomes an
 * accepted result holding a ScanReceipt, and a rejection becomes a rejected result. Any other type
 * becomes the exception that the response itself supplies.
 */
package com.torronix.scan.upload;

import com.torronix.scan.client.http.HttpClient;
import com.torronix.scan.client.http.call.HttpCall;
import com.torronix.scan.client.http.request.HttpEntity;
import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.request.RequestBody;
import com.torronix.scan.client.http.result.HttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Coordinates the upload of a scan.
 */
public final class ScanUploader {

    public static final String READ_TIMEOUT_PROPERTY = "com.torronix.scans.timeout.read";

    public static final String SCAN_MEDIA_TYPE = "application/vnd.gradle.scan";
    public static final String ACK_MEDIA_TYPE = "application/vnd.gradle.scan-ack+json";
    public static final String REJECTION_MEDIA_TYPE = "application/vnd.gradle.scan-rejection+json";


    /**
     * Creates a new {@link HttpCall} preloaded with an upload request to send the scan at {@code destination}.
     *
     * @param destination identifies the location to upload the scan
     * @param configurer completes the request with its payload
     * @return an HTTP call ready for execution
     */
    public HttpCall<UploadResult> upload(URL destination, Function<? super UploadRequest.UploadRequestBuilder, ? extends UploadRequest> configurer) {
        // The timeout is set before the configurer runs, so the caller receives a builder that
        // already has it.
        UploadRequest.UploadRequestBuilder partial = UploadRequest.builder(destination)
            .configure(conf -> conf.readTimeout(readTimeout()));
        // The configurer is expected to finish the builder, normally by calling build with the
        // payload.
        UploadRequest request = configurer.apply(partial);

        // A new HttpClient is made for each upload, and the call is returned without being
        // executed.
        return new HttpClient()
            .newCall(new HttpRequest<>(
                request.base,
                request.destination,
                HttpRequest.Method.POST,
                buildBody(request),
                ScanUploader::parseResponse)
            );
    }

    private static Optional<RequestBody> buildBody(UploadRequest request) {
        // Length and bytes are delegated to the payload only when the entity is queried or
        // written, not while the body is built.
        return Optional.of(new RequestBody(SCAN_MEDIA_TYPE, new HttpEntity() {

            @Override
            public int contentLength() {
                return request.payload.contentLength();
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                request.payload.writeTo(outputStream);
            }

        }));
    }

    private static Duration readTimeout() {
        // The property is read on every upload and defaults to 30000 ms. A value that is not a
        // number makes Long.parseLong throw NumberFormatException.
        return Duration.ofMillis(Long.parseLong(System.getProperty(READ_TIMEOUT_PROPERTY, "30000")));
    }

    private static UploadResult parseResponse(HttpResponse response) throws IOException {
        String responseContentType = response.contentType();
        // The comparison uses exact string equality, so a content type with extra parameters falls
        // through to the exception branch.
        if (ACK_MEDIA_TYPE.equals(responseContentType)) {
            return parseAck(response);
        } else if (REJECTION_MEDIA_TYPE.equals(responseContentType)) {
            return parseRejection(response);
        } else {
            // The exception comes from the response and is thrown as is.
            throw response.toException();
        }
    }

    private static UploadResult parseAck(HttpResponse response) throws IOException {
        return toReceipt(response.readJsonMap());
    }

    private static UploadResult toReceipt(Map<String, String> map) {
        String scanId = map.get("id");
        // The id is checked first, so a map missing both keys is reported as missing 'id'. The
        // message may be absent and is then null.
        if (scanId != null) {
            String scanUrl = map.get("scanUrl");
            if (scanUrl != null) {
                return UploadResult.accepted(new ScanReceipt(scanId, scanUrl, map.get("message")));
            } else {
                throw new IllegalStateException("Response did not include 'scanUrl' key");
            }
        } else {
            throw new IllegalStateException("Response did not include 'id' key");
        }
    }

    private static UploadResult parseRejection(HttpResponse response) throws IOException {
        Map<String, String> map = response.readJsonMap();
        String reasonText = map.get("reason");
        String message = map.get("message");
        // No reason and no message gives none(), and a message alone gives withMessage. A reason
        // that is an exact enum constant name gives forReason. Any other text, such as a different
        // case, makes valueOf throw and is kept through forUnknownReason.
        if (reasonText == null) {
            if (message == null) {
                return UploadResult.rejected(Rejection.none());
            } else {
                return UploadResult.rejected(Rejection.withMessage(message));
            }
        } else {
            try {
                Rejection.RejectionReason reason = Rejection.RejectionReason.valueOf(reasonText);
                return UploadResult.rejected(Rejection.forReason(reason, message));
            } catch (IllegalArgumentException e) {
                // Reason not known to this client, keep its text
                return UploadResult.rejected(Rejection.forUnknownReason(reasonText, message));
            }
        }
    }

}
