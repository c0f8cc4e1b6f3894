/*
 * Sends RPC calls as HTTP POST requests through Ratpack's HttpClient and turns the responses into
 * typed results. send builds the request body from the descriptor's request kind. sendToPath
 * builds the URI and wraps the call with timing logs and a per-call request id in the MDC.
 * dispatchRequest then picks one of three response paths: a single Smile-decoded value, a raw
 * binary stream with Base64 Smile metadata in a header, or a server-sent event stream.
 * configureRequest supplies the request spec they share, and recordCallMetrics reports sizes,
 * duration and failure to the listener.
 */
package com.torronix.enterprise.app.rpc.client;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.enterprise.app.rpc.RpcHeaders;
import com.torronix.enterprise.app.rpc.RpcSessionToken;
import com.torronix.enterprise.app.rpc.error.RpcError;
import com.torronix.enterprise.app.rpc.error.RpcErrorException;
import com.torronix.enterprise.app.rpc.error.RpcInternalException;
import com.torronix.enterprise.app.rpc.error.RpcNetworkException;
import com.torronix.enterprise.app.rpc.error.RpcProtocolException;
import com.torronix.enterprise.app.rpc.metrics.RpcCallStats;
import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.DeserializationException;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.enterprise.app.rpc.event.Event;
import com.torronix.enterprise.app.rpc.event.EventType;
import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.app.rpc.event.RawStream.StreamMarker;
import com.torronix.enterprise.app.rpc.event.RawStream.StreamPayload;
import com.torronix.enterprise.app.rpc.event.RpcEventStream;
import com.torronix.ratpack.http.SecurityHeaders;
import com.torronix.ratpack.mdc.ExecMdc;
import com.torronix.ratpack.util.id.UniqueIds;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.ssl.SslContext;
import io.netty.util.AsciiString;

import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Supplier;

import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ratpack.api.Nullable;
import ratpack.exec.Promise;
import ratpack.func.Action;
import ratpack.func.Function;
import ratpack.http.Headers;
import ratpack.http.HttpUrlBuilder;
import ratpack.http.MutableHeaders;
import ratpack.http.client.HttpClient;
import ratpack.http.client.ReceivedResponse;
import ratpack.http.client.RequestSpec;
import ratpack.http.client.StreamedResponse;
import ratpack.http.internal.HttpHeaderConstants;
import ratpack.sse.internal.ServerSentEventDecodingPublisher;
import ratpack.stream.bytebuf.ByteBufStreams;
import ratpack.util.Exceptions;
import ratpack.util.Types;

/**
 * All collaborators and limits are fixed at construction, and no state is kept between calls
 * except through the MDC entry that each call sets and removes.
 */
public final class RpcHttpClient implements RpcClient {

    private static final Logger LOG = LoggerFactory.getLogger(RpcHttpClient.class);

    /**
     * sendToPath stores a fresh id under this key, and configureRequest reads it back to send it
     * as the X-Request-Id header.
     */
    private static final String REQUEST_ID_MDC_KEY = "rpcRequestId";

    private final HttpClient http;
    private final RpcSerializer serialization;
    private final RpcListener metricsSink;

    private final ByteBufAllocator allocator;

    private final Duration readTimeout;
    private final Duration connectTimeout;
    /**
     * Applied by configureRequest only when the descriptor reports an empty response.
     */
    private final int maxResponseLength;
    /**
     * Called each time a request spec is configured, so every request asks the supplier for its
     * context.
     */
    private final Supplier<SslContext> sslContextSupplier;
    private final AsciiString sessionTokenHeader;

    /**
     * Both the start and end instants used for call durations come from this clock.
     */
    private final Clock clock;

    public RpcHttpClient(HttpClient http, RpcSerializer serialization, RpcListener metricsSink, ByteBufAllocator allocator, Duration connectTimeout, Duration readTimeout, int maxResponseLength, Supplier<SslContext> sslContextSupplier, String sessionTokenHeader, Clock clock) {
        this.http = http;
        this.serialization = serialization;
        this.metricsSink = metricsSink;

        this.allocator = allocator;

        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.maxResponseLength = maxResponseLength;
        this.sslContextSupplier = sslContextSupplier;
        // The header name is converted once here and then reused by every request that carries a
        // session token.
        this.sessionTokenHeader = AsciiString.cached(sessionTokenHeader);
        this.clock = clock;
    }

    @Override
    public <REQ, RES> Promise<RES> send(URI baseAddress, RpcDescriptor<REQ, RES> descriptor, REQ request, @Nullable RpcSessionToken sessionToken) {
        // The request is serialized inside Promise.sync, so a serialization failure becomes a
        // failed promise rather than a thrown exception. The client gets an unreleasable wrapper
        // so it cannot free the buffer, and close releases the original buffer once the send
        // completes, whether it succeeds or fails.
        if (descriptor.isEmptyRequest()) {
            return Promise.sync(() -> serialization.toSmile(request, allocator))
                .flatMap(requestBodyPayload ->
                    sendToPath(
                        baseAddress,
                        descriptor.base,
                        descriptor,
                        new BufferedRequestBody(Unpooled.unreleasableBuffer(requestBodyPayload)),
                        sessionToken
                    ).close(requestBodyPayload::release)
                );
        } else if (descriptor.hasRequestStream()) {
            // Rejected as a failed promise, so callers see the error through the same channel as
            // network failures.
            return Promise.error(new UnsupportedOperationException("HTTP client does not support event requests"));
        } else if (descriptor.hasRequestMessage()) {
            // The body is read from the handle inside read(), so the raw stream stays open for
            // the whole send. The Ratpack 1.9 client cannot stream a request body, so it is
            // gathered first, sent as an unreleasable buffer and released in close().
            RawStream<?> rawStream = (RawStream<?>) descriptor.asRequestMessage(request).get();
            return rawStream.read(handle -> ByteBufStreams.compose(handle.getBody())
                .flatMap(body -> sendToPath(baseAddress, descriptor.base, descriptor, new StreamRequestBody(handle, Unpooled.unreleasableBuffer(body)), sessionToken)
                    .close(body::release)));
        } else {
            // Any request that is not empty, a stream or a message ends up here.
            return Promise.error(new IllegalArgumentException("HTTP client does not support request type " + request));
        }
    }

    private <REQ, RES> Promise<RES> sendToPath(URI baseAddress, String basePath, RpcDescriptor<REQ, RES> descriptor, RequestBody request, RpcSessionToken sessionToken) {
        // The base path is appended before the descriptor's own path, so both follow the base
        // address in that order.
        URI uri = buildUri(baseAddress, basePath, descriptor);

        return dispatchRequest(uri, descriptor, request, sessionToken)
            .timeResult((res, duration) -> {
                if (res.isSuccess()) {
                    LOG.debug("success response in {}ms", duration.toMillis());
                } else {
                    LOG.debug("error response in {}ms ({})", duration.toMillis(), res.getThrowable().toString());
                }
            })
            // append the request id as MDC in the requests started here
            .onYield(() -> {
                String requestId = UniqueIds.uniqueIdRandomWithSuffix().getEncoded();
                MDC.put(REQUEST_ID_MDC_KEY, requestId);
            })
            // and clean it up after
            .wiretap(r -> MDC.remove(REQUEST_ID_MDC_KEY));
    }

    private <REQ, RES> Promise<RES> dispatchRequest(URI uri, RpcDescriptor<REQ, RES> descriptor, RequestBody request, RpcSessionToken sessionToken) {
        // Taken before the request is made, so the recorded durations include connecting and
        // waiting for the response.
        Instant requestStart = clock.instant();

        // Each branch returns a promise of a concrete stream type, and Types.cast adapts it to
        // RES, which the descriptor's response kind is expected to match.
        if (descriptor.hasResponseMessage()) {
            return Types.cast(dispatchRawStream(uri, descriptor, request, sessionToken, requestStart));
        } else if (descriptor.hasResponseStream()) {
            return Types.cast(dispatchEventStream(uri, descriptor, request, sessionToken, requestStart));
        } else {
            // In the buffered path the whole body is received before handleResponse runs.
            return http.request(uri, configureRequest(descriptor, request, sessionToken))
                .mapError(e -> {
                    // A received size of -1 marks a call that failed before any response arrived.
                    recordCallMetrics(descriptor, request.size(), -1, requestStart, true);
                    throw toRpcException(e, uri);
                })
                .map(response -> handleResponse(descriptor, response, request.size(), requestStart));
        }
    }

    private <REQ, RES, T> Promise<RawStream<T>> dispatchRawStream(URI uri, RpcDescriptor<REQ, RES> descriptor, RequestBody req, RpcSessionToken sessionToken, Instant requestStart) {
        // Narrows the descriptor so the raw-stream handlers can use RawStream<T> as the response
        // type.
        RpcDescriptor<REQ, RawStream<T>> castDescriptor = Types.cast(descriptor);
        return requestRawStream(uri, castDescriptor, req, sessionToken, requestStart);
    }

    private <T, REQ> Promise<RawStream<T>> requestRawStream(URI uri, RpcDescriptor<REQ, RawStream<T>> descriptor, RequestBody req, RpcSessionToken sessionToken, Instant requestStart) {
        return http.requestStream(uri, configureRequest(descriptor, req, sessionToken))
            .mapError(e -> {
                recordCallMetrics(descriptor, req.size(), -1, requestStart, true);
                throw toRpcException(e, uri);
            })
            .flatMap(s -> handleRawStreamResponse(s, descriptor, req.size(), requestStart));
    }

    private <REQ, RES, E extends Enum<E> & EventType> Promise<RpcEventStream<E>> dispatchEventStream(URI uri, RpcDescriptor<REQ, RES> descriptor, RequestBody request, RpcSessionToken sessionToken, Instant requestStart) {
        RpcDescriptor<REQ, RpcEventStream<E>> castDescriptor = Types.cast(descriptor);
        return requestEventStream(uri, castDescriptor, request, sessionToken, requestStart);
    }

    private <E extends Enum<E> & EventType, REQ> Promise<RpcEventStream<E>> requestEventStream(URI uri, RpcDescriptor<REQ, RpcEventStream<E>> descriptor, RequestBody request, RpcSessionToken sessionToken, Instant requestStart) {
        // The enum class is resolved from the declared response type before the request is sent;
        // later it maps each event name to a constant.
        Class<E> eventType = RpcEventStream.eventTypeOf(descriptor.responseType);

        return http.requestStream(uri, configureRequest(descriptor, request, sessionToken))
            .mapError(e -> {
                recordCallMetrics(descriptor, request.size(), -1, requestStart, true);
                throw toRpcException(e, uri);
            })
            .flatMap(s -> handleEventStreamResponse(s, descriptor, eventType, request.size(), requestStart));

    }

    /**
     * Transient failures are wrapped in an RpcNetworkException whose message names the URI. Any
     * other throwable is passed through Exceptions.toException so it can be thrown from the
     * mapError lambdas.
     */
    private static Exception toRpcException(Throwable e1, URI uri) {
        if (RpcNetworkException.isTransient(e1)) {
            return new RpcNetworkException("Request to " + uri + " failed", e1);
        } else {
            return Exceptions.toException(e1);
        }
    }

    /**
     * The action runs when the client builds the request. Every call is a POST whose body is
     * described as Smile, whatever the response kind.
     */
    private <REQ> Action<RequestSpec> configureRequest(RpcDescriptor<REQ, ?> descriptor, RequestBody request, RpcSessionToken sessionToken) {
        return r -> {
            r.sslContext(sslContextSupplier.get());

            // The Accept value matches the content type that the chosen response handler later
            // checks for: raw stream, UTF-8 event stream or Smile.
            CharSequence expectedResponseType;
            if (descriptor.hasResponseMessage()) {
                expectedResponseType = RpcHeaders.RAW_STREAM_CONTENT_TYPE;
            } else if (descriptor.hasResponseStream()) {
                expectedResponseType = HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8;
            } else {
                expectedResponseType = RpcHeaders.JACKSON_SMILE_CONTENT_TYPE;
            }

            r.post();
            MutableHeaders headers = r.getHeaders();
            // The token is sent only when one is given. Without one, no session header is added.
            if (sessionToken != null) {
                headers.add(sessionTokenHeader, sessionToken.token);
            }
            headers.add(HttpHeaderNames.CONTENT_TYPE, RpcHeaders.JACKSON_SMILE_CONTENT_TYPE);
            // Allows the server to compress its reply with gzip or deflate.
            headers.add(HttpHeaderNames.ACCEPT_ENCODING, HttpHeaderValues.GZIP_DEFLATE);
            // Reads the id put into the MDC by onYield in sendToPath. A logging backend without an
            // MDC keeps no id, and then no header is sent.
            Optional.ofNullable(ExecMdc.getValue(REQUEST_ID_MDC_KEY)).ifPresent(requestId -> headers.add("X-Request-Id", requestId));
            headers.add(HttpHeaderNames.ACCEPT, expectedResponseType);

            if (descriptor.isEmptyResponse()) {
                // Bound the accepted response size.
                r.maxContentLength(maxResponseLength);
            }
            // The body is written after the headers are set, so a stream body can still add its
            // X-Rpc-Metadata header.
            request.writeTo(r);

            r.readTimeout(readTimeout);
            r.connectTimeout(connectTimeout);
        };
    }

    /**
     * Read a RawStream from in initial repsonse + response body the form of metadata + binary response body.
     */
    private <T> Promise<RawStream<T>> handleRawStreamResponse(
        StreamedResponse response,
        RpcDescriptor<?, RawStream<T>> descriptor,
        int requestBodySize,
        Instant requestStart
    ) {
        // The length comes from the Content-Length header, or -1 when the header is absent, as
        // with chunked responses.
        String contentType = response.getHeaders().get(HttpHeaderNames.CONTENT_TYPE);
        long contentLength = Optional.ofNullable(response.getHeaders().get(HttpHeaderNames.CONTENT_LENGTH))
            .map(Long::valueOf)
            .orElse(-1L);

        // On a non-200 status the failure is recorded at once, and the whole body is gathered for
        // decodeErrorResponse. That method always throws, so the promise fails with the decoded
        // error. The finally block releases the gathered buffer on every path.
        if (response.getStatusCode() != HttpResponseStatus.OK.code()) {
            recordCallMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
            // We have an error response
            return ByteBufStreams.compose(response.getBody())
                .map(body -> {
                    try {
                        return decodeErrorResponse(descriptor, body, contentType, response.getStatusCode(), response.getHeaders());
                    } finally {
                        body.release();
                    }
                });
        }

        // The content type must equal the raw-stream type exactly; a differing parameter or case
        // fails the check.
        if (!RpcHeaders.RAW_STREAM_CONTENT_TYPE.toString().equals(contentType)) {
            recordCallMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
            throw newStatusFailure(descriptor, "expected raw stream response", response.getStatusCode(), response.getHeaders());
        }

        // The metadata is read from the header before the stream is handed out, so a missing or
        // undecodable header fails the call at once.
        T metadata = readMetadata(response, descriptor);

        // The body is not read here. Metrics for a successful status are recorded only when a
        // reader's promise completes, and its error state decides whether the call is marked as
        // failed.
        return Promise.value(new RawStream<T>() {
            @Override
            public <R> Promise<R> read(Function<? super StreamPayload<T>, ? extends Promise<R>> reader) {
                return Promise.flatten(() ->
                    reader.apply(StreamPayload.of(contentLength, metadata, response.getBody()))
                        .wiretap(r ->
                            recordCallMetrics(descriptor, requestBodySize, contentLength, requestStart, r.isError())
                        )
                );
            }
        });
    }

    /**
     * The metadata is a Base64 Smile value in the X-Rpc-Metadata header. An absent header is
     * accepted only when the declared element type is StreamMarker, and then the shared marker
     * instance stands in for the metadata.
     */
    private <T> T readMetadata(StreamedResponse response, RpcDescriptor<?, RawStream<T>> descriptor) {
        String metadataHeader = response.getHeaders().get("X-Rpc-Metadata");
        TypeToken<T> metadataType = RawStream.elementTypeOf(descriptor.responseType);
        if (metadataHeader == null) {
            if (metadataType.equals(StreamMarker.TOKEN)) {
                return Types.cast(StreamMarker.INSTANCE);
            } else {
                throw newStatusFailure(descriptor, "missing X-Rpc-Metadata", response.getStatusCode(), response.getHeaders());
            }
        } else {
            return serialization.fromSmileBase64(metadataType, metadataHeader);
        }
    }

    private <E extends Enum<E> & EventType> Promise<RpcEventStream<E>> handleEventStreamResponse(
        StreamedResponse response,
        RpcDescriptor<?, ?> descriptor,
        Class<E> eventType,
        int requestBodySize,
        Instant requestStart
    ) {
        String contentType = response.getHeaders().get(HttpHeaderNames.CONTENT_TYPE);
        long contentLength = Optional.ofNullable(response.getHeaders().get(HttpHeaderNames.CONTENT_LENGTH))
            .map(Long::valueOf)
            .orElse(-1L);

        // Same handling as in the raw-stream path: record the failure, gather the body, decode it
        // and always release it.
        if (response.getStatusCode() != HttpResponseStatus.OK.code()) {
            recordCallMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
            // We have an error response
            return ByteBufStreams.compose(response.getBody())
                .map(body -> {
                    try {
                        return decodeErrorResponse(descriptor, body, contentType, response.getStatusCode(), response.getHeaders());
                    } finally {
                        body.release();
                    }
                });
        }

        // The content type must equal the UTF-8 event-stream type exactly.
        if (!HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8.toString().equals(contentType)) {
            recordCallMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
            throw newStatusFailure(descriptor, "expected event stream response", response.getStatusCode(), response.getHeaders());
        }

        // Success is recorded as soon as the headers are accepted, before any event is decoded, so
        // the duration covers only the time until the headers arrive.
        recordCallMetrics(descriptor, requestBodySize, contentLength, requestStart, false);
        // Events are decoded lazily, as the reader consumes the publisher built over the response
        // body.
        return Promise.value((RpcEventStream<E>) reader -> reader.execute(
            new ServerSentEventDecodingPublisher(response.getBody(), allocator)
                .map(event -> {
                    // The SSE event name must equal an enum constant's name. For example, an event
                    // named "UPDATED" maps to E.UPDATED, and any other name makes Enum.valueOf
                    // throw.
                    E typeName = Enum.valueOf(eventType, event.getEvent());
                    TypeToken<?> type = typeName.getTypeToken();
                    // The data field is parsed as JSON into the type that the matched constant
                    // declares.
                    Object data = serialization.fromJsonString(type, event.getData());
                    return Event.of(typeName, data);
                })));
    }

    /**
     * The duration runs from requestStart to the current instant of the clock. A received size of
     * -1 means no size is known.
     */
    private void recordCallMetrics(RpcDescriptor<?, ?> descriptor, long sentBodySize, long receivedBodySize, Instant requestStart, boolean failed) {
        metricsSink.onSent(
            descriptor,
            new RpcCallStats(
                sentBodySize,
                receivedBodySize,
                Duration.between(requestStart, clock.instant()),
                failed
            )
        );
    }

    private <REQ, RES> RES handleResponse(RpcDescriptor<REQ, RES> descriptor, ReceivedResponse response, int requestBodySize, Instant requestStart) {

        // The size is taken before decoding, since reading the buffer consumes its readable bytes.
        ByteBuf body = response.getBody().getBuffer();
        int responseSize = body.readableBytes();

        try {
            String contentType = response.getHeaders().get(HttpHeaderNames.CONTENT_TYPE);

            // decodeErrorResponse always throws, so this return never completes normally; the
            // outer catch records the failure.
            if (response.getStatusCode() != HttpResponseStatus.OK.code()) {
                return decodeErrorResponse(descriptor, body, contentType, response.getStatusCode(), response.getHeaders());
            }

            // The content type must equal the Smile type exactly, or the call fails with a
            // protocol exception that includes the status and headers.
            if (!RpcHeaders.JACKSON_SMILE_CONTENT_TYPE.toString().equals(contentType)) {
                throw newFailure(descriptor, "expected smile response", response);
            }

            try {
                // Success is recorded only after the body has been deserialized and validated.
                RES res = serialization.fromSmile(descriptor.responseType, body);
                recordCallMetrics(descriptor, requestBodySize, responseSize, requestStart, false);
                return res;
            } catch (DeserializationException e) {
                throw new RpcInternalException(descriptor + " - Failed to deserialize response to type: " + descriptor.responseType, e);
            } catch (ConstraintViolationException e) {
                throw new RpcInternalException(descriptor + " - Failed to validate response", e);
            }
        } catch (Exception e) {
            recordCallMetrics(descriptor, requestBodySize, responseSize, requestStart, true);
            throw e;
        } finally {
            // The buffer is released exactly once, on success or failure.
            body.release();
        }


    }

    /**
     * Decodes the body of a non-OK response into an error and throws it.
     */
    private <RES> RES decodeErrorResponse(RpcDescriptor<?, ?> descriptor, ByteBuf body, String contentType, int statusCode, Headers headers) {
        // Only a body whose content type is exactly "application/json" is decoded as an RpcError.
        // Decoding or validation failures become internal exceptions. The generic return type lets
        // callers use this as an expression, even though it never returns.
        if (HttpHeaderValues.APPLICATION_JSON.toString().equals(contentType)) {
            try {
                RpcError rpcErrorResponse = serialization.fromJson(RpcError.TYPE, body);
                throw new RpcErrorException(rpcErrorResponse);
            } catch (DeserializationException e) {
                throw new RpcInternalException(descriptor + " - Expected error response for non 200 JSON response, failed to deserialize ", e);
            } catch (ConstraintViolationException e) {
                throw new RpcInternalException(descriptor + " - Failed to validate error response", e);
            }
        } else {
            throw newStatusFailure(descriptor, "expected JSON response", statusCode, headers);
        }
    }


    private RpcProtocolException newFailure(RpcDescriptor<?, ?> descriptor, String message, ReceivedResponse response) {
        return newStatusFailure(descriptor, message, response.getStatusCode(), response.getHeaders());
    }

    private RpcProtocolException newStatusFailure(RpcDescriptor<?, ?> descriptor, String message, int statusCode, Headers headers) {
        // The message looks like "<descriptor> - expected smile response (status: 502, headers:
        // [...])", and no cause is set.
        return new RpcProtocolException(descriptor + " - " + message + " " + describeStatus(statusCode, headers), null);
    }

    private String describeStatus(int statusCode, Headers headers) {
        return "(status: " + statusCode + ", headers: [" + describeHeaders(headers) + "])";
    }

    private String describeHeaders(Headers headers) {
        // The headers are rendered without the Date header, using SecurityHeaders.toDebugString.
        Headers headersCopy = SecurityHeaders.copyExcept(headers, HttpHeaderNames.DATE);
        return SecurityHeaders.toDebugString(headersCopy);
    }

    private URI buildUri(URI baseAddress, String basePath, RpcDescriptor<?, ?> descriptor) {
        return HttpUrlBuilder.base(baseAddress)
            .path(basePath)
            .path(descriptor.path)
            .build();
    }

    /**
     * Covers the buffered and the gathered-stream bodies, so configureRequest and the metrics
     * calls need not tell them apart.
     */
    interface RequestBody {
        void writeTo(RequestSpec requestSpec);

        /**
         * Size of request, if known, otherwise -1 for streaming request
         */
        int size();
    }

    /**
     * Holds one serialized payload. The owner of the underlying buffer releases it after the send.
     */
    static final class BufferedRequestBody implements RequestBody {

        private final ByteBuf payload;

        BufferedRequestBody(ByteBuf payload) {
            this.payload = payload;
        }

        @Override
        public void writeTo(RequestSpec requestSpec) {
            // A slice shares the bytes but keeps its own indexes, so writing it leaves the
            // payload's reader index untouched and size() still reports the full length.
            requestSpec.getBody().buffer(payload.slice());
        }

        @Override
        public int size() {
            return payload.readableBytes();
        }
    }

    /**
     * An inner class, because writeTo uses the enclosing client's serializer and allocator.
     */
    final class StreamRequestBody implements RequestBody {

        private final StreamPayload<?> handle;
        private final ByteBuf body;

        StreamRequestBody(StreamPayload<?> handle, ByteBuf body) {
            this.handle = handle;
            this.body = body;
        }

        @Override
        public void writeTo(RequestSpec requestSpec) {
            Object metadata = handle.getMetadata();
            // The marker stands for "no metadata", so no header is sent. This mirrors
            // readMetadata, which maps an absent header back to the marker.
            if (!(metadata instanceof StreamMarker)) {
                requestSpec
                    .getHeaders()
                    .set("X-Rpc-Metadata", serialization.toSmileBase64(metadata, allocator));
            }
            // An empty body is not sent at all. Otherwise the gathered body is written as a
            // slice, like a buffered body.
            if (body.isReadable()) {
                // A slice is used so the gathered buffer's indexes stay untouched.
                requestSpec.getBody().buffer(body.slice());
            }
        }

        @Override
        public int size() {
            // Reports the length that the stream declares, narrowed to int, not the byte count of
            // the gathered body.
            return (int) handle.getContentLength();
        }
    }

}
