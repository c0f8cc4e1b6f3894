/*
 * Validates a form object, encodes it as URL-encoded form data and POSTs it to a Pardot form
 * handler URL. That URL is the configured base plus the form type's path. The base URI is parsed
 * once in the constructor. Each submission's operation fails on a non-2xx response.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.form.FormEncoder;
import com.torronix.ratpack.validation.ValidationSupport;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;
import ratpack.http.HttpUrlBuilder;
import ratpack.http.client.HttpClient;

@Singleton
final class PardotFormHandler implements FormHandler {
    private static final Logger LOG = LoggerFactory.getLogger(PardotFormHandler.class);

    private final PardotConfig config;
    private final ValidationSupport validator;
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final URI formHandlerUri;

    @Inject
    PardotFormHandler(PardotConfig pardotConfig, ValidationSupport validator,
                      HttpClient httpClient, ObjectMapper objectMapper) {
        this.config = pardotConfig;
        this.validator = validator;
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
        this.formHandlerUri = URI.create(pardotConfig.formHandlerBaseUrl);
    }

    @Override
    public Operation submit(FormType formType, Object dto) {
        // Validation runs before any URL is built or request described. If validateOrThrow throws,
        // the exception leaves submit directly rather than through the returned operation.
        validator.validateOrThrow(dto);

        // The form type's path is appended to the configured base, so each FormType maps to its
        // own handler URL under one base.
        URI url = HttpUrlBuilder.base(formHandlerUri)
            .path(formType.getPath())
            .build();
        // The object is encoded with the injected ObjectMapper before the request is described, so
        // an encoding failure also surfaces from submit itself.
        String serialized = FormEncoder.encode(objectMapper, dto);
        return postForm(url, serialized);
    }

    private Operation postForm(URI uri, String data) {
        // Sends the encoded string as the body with content type application/x-www-form-urlencoded
        // and the configured read and connect timeouts.
        return httpClient.post(uri, s -> s
            .readTimeout(config.readTimeout)
            .connectTimeout(config.connectionTimeout)
            .getBody().type("application/x-www-form-urlencoded").text(data)
        ).mapIf(r -> !r.getStatus().is2xx(), r -> {
            throw new IllegalStateException("Unexpected response status (" + r.getStatus().getCode() + ") from Pardot (" + uri + ") whilst sending: " + data);
        })
            .onYield(() -> LOG.info("Submitting form to Pardot, path: " + uri.toASCIIString() + ", data: " + data))
            .operation();
    }
}
