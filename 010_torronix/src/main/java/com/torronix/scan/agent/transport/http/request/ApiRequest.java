/*
 * Describes one agent API call and turns it into the scan client's HttpRequest. That request
 * carries the retry policy from the request factory, the URL, the method, an optional body and a
 * parser that rejects unsuccessful responses.
 */
package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.agent.transport.http.RequestAddress;
import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.request.RequestBody;
import com.torronix.scan.client.http.request.RetryPolicy;

import java.net.MalformedURLException;
import java.util.Optional;

/**
 * One API request: its address, method and body; its answer is read when the server answered with
 * a success, any other answer fails the request.
 */
public final class ApiRequest<T> {

    public enum HttpMethod {
        POST
    }

    private final RequestFactory requestFactory;
    private final RequestAddress address;
    private final HttpMethod method;
    private final Optional<BodyPart> body;
    private final HttpRequest.Parser<T> reader;

    public ApiRequest(RequestFactory requestFactory, RequestAddress address, HttpMethod method, Optional<BodyPart> body, HttpRequest.Parser<T> reader) {
        this.requestFactory = requestFactory;
        this.address = address;
        this.method = method;
        this.body = body;
        this.reader = reader;
    }

    public HttpRequest<T> toHttpRequest() {
        RetryPolicy.Builder policy = requestFactory.policy();
        // Content-Encoding is added only when there is a body, and before build, so the built
        // policy carries it.
        body.ifPresent(part -> policy.header("Content-Encoding", part.contentEncoding));
        try {
            // The method is mapped to the client's enum by name, so each constant here needs a
            // client constant of the same name.
            return new HttpRequest<>(policy.build(), address.uri().toURL(), HttpRequest.Method.valueOf(method.name()),
                body.map(part -> new RequestBody(part.contentType, part.content)),
                response -> {
                    if (!response.isSuccessful()) {
                        throw response.toException();
                    }
                    return reader.read(response);
                });
        } catch (MalformedURLException e) {
            // A malformed address surfaces as an unchecked IllegalArgumentException, so callers
            // need not declare it.
            throw new IllegalArgumentException(e);
        }
    }
}
