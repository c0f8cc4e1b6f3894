/*
 * Immutable upload description holding a RetryPolicy, a destination URL and a payload entity. The
 * nested builder fixes the destination when it is created and gathers policy settings through
 * configure calls on one RetryPolicy.Builder. The request is produced only when build receives the
 * payload, and ScanUploader then reads its three public fields.
 */
package com.torronix.scan.upload;

import com.torronix.scan.client.http.request.HttpEntity;
import com.torronix.scan.client.http.request.RetryPolicy;

import java.net.URL;
import java.util.function.Consumer;

public final class UploadRequest {

    public final RetryPolicy base;

    public final URL destination;

    public final HttpEntity payload;

    private UploadRequest(RetryPolicy base, URL destination, HttpEntity payload) {
        this.base = base;
        this.destination = destination;
        this.payload = payload;
    }

    public static UploadRequestBuilder builder(URL destination) {
        return new UploadRequestBuilder(destination);
    }

    public static final class UploadRequestBuilder {

        private final URL destination;

        /**
         * The same builder is changed by every configure call, so settings accumulate in the order
         * the calls are made.
         */
        private final RetryPolicy.Builder configBuilder = RetryPolicy.builder();

        public UploadRequestBuilder(URL destination) {
            this.destination = destination;
        }

        public UploadRequestBuilder configure(Consumer<? super RetryPolicy.Builder> consumer) {
            consumer.accept(configBuilder);
            return this;
        }

        public UploadRequest build(HttpEntity payload) {
            // Each build call builds a new policy from the settings gathered so far.
            return new UploadRequest(configBuilder.build(), destination, payload);
        }

    }

}
