/*
 * Sends email through Mandrill's HTTP API. send posts a JSON request built from the descriptor to
 * the configured URL, passes it through a metrics-backed throttle, and then parses the reply. It
 * fails on an error status or on any rejected or invalid recipient. The config, HTTP client,
 * mapper and throttle are shared by every call on this instance.
 */
package com.torronix.ratpack.email;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import com.torronix.ratpack.metrics.MetricsFactory;
import com.torronix.ratpack.support2.collect.CollectionUtils;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.exec.Throttle;
import ratpack.func.Action;
import ratpack.http.HttpUrlBuilder;
import ratpack.http.client.HttpClient;
import ratpack.http.client.ReceivedResponse;
import ratpack.http.client.RequestSpec;

public final class MandrillEmailSender implements EmailSender {

    private final MandrillConfig mandrillConfig;
    private final HttpClient http;
    private final ObjectMapper mapper;
    private final Throttle throttle;

    @Inject
    public MandrillEmailSender(MandrillConfig config,
                               HttpClient http,
                               ObjectMapper mapper,
                               MetricRegistry metricRegistry) {
        this.mandrillConfig = config;
        this.http = http;
        this.mapper = mapper;
        // The throttle size comes from config, with the class name used to label its metrics.
        this.throttle = MetricsFactory.createThrottle(metricRegistry, config.getThrottle(), getClass().getSimpleName());
    }

    /**
     * Resolves to the id of the first result in the reply; a SendException thrown in parseResponse
     * fails the promise.
     */
    public Promise<String> postEmail(final EmailDescriptor descriptor) {
        return http
            .post(toUri(mandrillConfig.getSendMessageUrl()), jsonBody(buildRequestBody(descriptor)))
            .throttled(throttle)
            .map(r -> parseResponse(r, descriptor));
    }

    @Override
    public Operation send(EmailDescriptor descriptor) {
        // Drops the id, keeping only completion or failure.
        return postEmail(descriptor).operation();
    }

    @Override
    public Map<String, String> getDetails() {
        return CollectionUtils.buildMap(m -> m.put("Type", "Mandrill")
            .put("Server address", mandrillConfig.getSendMessageUrl()));
    }

    /**
     * A missing bcc becomes an empty string because ImmutableMap rejects null values. The html,
     * text, subject, from and Reply-To values have no such fallback, so a null there throws while
     * the map is built.
     */
    private ImmutableMap<String, Object> buildRequestBody(EmailDescriptor descriptor) {
        return ImmutableMap.<String, Object>builder()
            .put("key", mandrillConfig.getApiKey())
            .put("async", false)
            .put("message", ImmutableMap.<String, Object>builder()
                .put("html", descriptor.body.html)
                .put("text", descriptor.body.text)
                .put("subject", descriptor.subject)
                .put("from_name", descriptor.fromName)
                .put("from_email", descriptor.fromEmail)
                .put("to", toRecipients(descriptor.toEmails))
                .put("headers", ImmutableMap.of("Reply-To", descriptor.replyToEmail))
                .put("track_clicks", false)
                .put("important", true)
                .put("bcc_address", descriptor.bccEmail == null ? "" : descriptor.bccEmail)
                .build())
            .build();
    }

    /**
     * Each address becomes a map tagged as a to recipient; e.g. [a@x] gives [{email: a@x, type:
     * to}], and an empty list gives an empty list.
     */
    private static ImmutableList<ImmutableMap<String, String>> toRecipients(List<String> toEmails) {
        return FluentIterable.from(toEmails)
            .transform(toEmail -> ImmutableMap.of("email", toEmail, "type", "to"))
            .toList();
    }

    private Action<? super RequestSpec> jsonBody(Map<String, Object> body) {
        // Applies both timeouts from config and writes the map as JSON bytes; a serialization
        // failure is thrown while the request is prepared.
        return r -> r.readTimeout(Duration.ofMillis(mandrillConfig.getReadTimeoutMillis())).connectTimeout(Duration.ofMillis(mandrillConfig.getConnectionTimeoutMillis())).getBody().type("application/json").bytes(mapper.writeValueAsBytes(body));
    }

    private String parseResponse(ReceivedResponse r, EmailDescriptor emailDescriptor) throws IOException {
        // The body is parsed before the status check, so an error reply that is not JSON throws an
        // IOException rather than a SendException.
        JsonNode root = mapper.readTree(r.getBody().getText());
        if (r.getStatusCode() != HttpResponseStatus.OK.code()) {
            // A non-200 reply is expected to carry code, status, name and message fields; if one
            // is missing, get returns null and the next call throws.
            int errorCode = root.get("code").intValue();
            String errorStatus = root.get("status").textValue();
            String errorName = root.get("name").textValue();
            String errorMessage = root.get("message").textValue();
            String format = String.format("Sending %s failed: %s (%s code %d): %s.",
                emailDescriptor, errorName, errorStatus, errorCode, errorMessage);
            throw new SendException(format);
        }

        // On success the root is read as an array of per-recipient results. The first rejected or
        // invalid status fails the whole send, even if other recipients were accepted.
        root.forEach(jsonNode -> {
            String status = jsonNode.get("status").textValue();
            if (status.equals("rejected") || status.equals("invalid")) {
                String rejectReason = jsonNode.get("reject_reason").textValue();
                throw new SendException(String.format("Sending %s failed: %s: %s.", emailDescriptor, status, rejectReason));
            }
        });

        // Id of the first result
        return root.get(0).get("_id").asText();
    }

    private URI toUri(String base) {
        // A malformed URL string throws here, before any request is made.
        return HttpUrlBuilder
            .base(URI.create(base))
            .build();
    }

    /**
     * Unchecked, so it can escape the forEach lambda and the map step.
     */
    private static final class SendException extends RuntimeException {

        private SendException(String message) {
            super(message);
        }
    }
}
