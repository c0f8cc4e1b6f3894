/*
 * Serves one RPC endpoint over HTTP POST. handle checks the request content type, records metrics
 * when the connection closes, and picks a response format from the Accept header; invoke then
 * authenticates, decodes the request, calls the endpoint and writes its result. Decoded bodies are
 * JSON or Smile, raw-stream requests expose the body as a RawStream, and responses go out as a
 * serialized body, a raw byte stream or a server-sent event stream. The chosen RequestType and
 * ResponseType and the session token travel between these steps in the request's registry.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.enterprise.app.rpc.RpcHeaders;
import com.torronix.enterprise.app.rpc.RpcSessionToken;
import com.torronix.enterprise.app.rpc.error.RpcError;
import com.torronix.enterprise.app.rpc.error.RpcErrorException;
import com.torronix.enterprise.app.rpc.error.RpcProtocolException;
import com.torronix.enterprise.app.rpc.metrics.RpcCallStats;
import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.DeserializationException;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.enterprise.app.rpc.event.Event;
import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.app.rpc.event.RpcEventStream;
import com.torronix.ratpack.http.SecurityHeaders;
import com.torronix.ratpack.http.StreamCanceller;
import com.torronix.ratpack.streams.StreamForks;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.CompositeByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.time.Clock;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.validation.ConstraintViolationException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Promise;
import ratpack.func.Action;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.http.internal.HttpHeaderConstants;
import ratpack.sse.ServerSentEvents;
import ratpack.sse.internal.ServerSentEventEncoder;
import ratpack.stream.StreamMapper;
import ratpack.stream.Streams;
import ratpack.stream.WriteStream;
import ratpack.util.Types;

public final class RequestHandler<REQ, RES, SES> implements Handler {

    private static final Logger LOG = LoggerFactory.getLogger(RequestHandler.class);
    /**
     * Marks a tick of the event stream's buffer window among its events.
     */
    private static final ByteBuf TICK = Unpooled.EMPTY_BUFFER;
    /**
     * A server-sent events comment line with no content, which clients ignore but which still puts
     * traffic on the connection.
     */
    private static final byte[] KEEP_ALIVE = ":\n\n".getBytes(StandardCharsets.UTF_8);

    private final Endpoint<REQ, RES, SES> endpoint;
    private final RpcSerializer serialization;
    private final RpcListener metricsSink;
    private final ByteBufAllocator allocator;
    private final SessionValidator<SES> sessionValidator;
    private final StreamCanceller closeConnectionOnShutdownService;
    private final RpcServerConfig config;
    private final Clock clock;

    public RequestHandler(
            Endpoint<REQ, RES, SES> endpoint,
            RpcSerializer serialization,
            RpcListener metricsSink,
            ByteBufAllocator allocator,
            SessionValidator<SES> sessionValidator,
            StreamCanceller closeConnectionOnShutdownService,
            RpcServerConfig config,
            Clock clock) {
        this.endpoint = endpoint;
        this.metricsSink = metricsSink;
        this.serialization = serialization;
        this.allocator = allocator;
        this.sessionValidator = sessionValidator;
        this.closeConnectionOnShutdownService = closeConnectionOnShutdownService;
        this.config = config;
        this.clock = clock;
    }

    @Override
    public void handle(Context ctx) throws Exception {
        LOG.debug("received request from {} to {} of {} bytes",
            SecurityHeaders.clientAddress(ctx),
            ctx.getRequest().getPath(),
            ctx.header(HttpHeaderNames.CONTENT_LENGTH).map(Long::parseLong).orElse(-1L));

        // Compression is turned off for every response from this handler, including the streamed
        // ones.
        ctx.getResponse().noCompress();

        // Runs once the response is done; the response length is -1 when no Content-Length was
        // set, as with chunked event streams, and any status other than 200 counts as a failed
        // call.
        ctx.onClose(outcome -> {
            Long responseLength = Optional.ofNullable(outcome.getResponse().getHeaders().get(HttpHeaderNames.CONTENT_LENGTH))
                .map(Long::valueOf)
                .orElse(-1L);

            metricsSink.onReceived(endpoint.descriptor, new RpcCallStats(
                responseLength,
                ctx.getRequest().getContentLength(),
                Duration.between(ctx.getRequest().getTimestamp(), clock.instant()),
                outcome.getResponse().getStatus().getCode() != 200
            ));
        });

        RequestType requestType;
        String contentType = ctx.getRequest().getHeaders().get(HttpHeaderNames.CONTENT_TYPE);
        // Only exact matches count: a content type with a parameter, say
        // application/json;charset=UTF-8, fails the equality and gets 415.
        if (HttpHeaderValues.APPLICATION_JSON.toString().equals(contentType)) {
            requestType = RequestType.JSON;
        } else if (RpcHeaders.JACKSON_SMILE_CONTENT_TYPE.toString().equals(contentType)) {
            requestType = RequestType.SMILE;
        } else {
            ctx.clientError(HttpResponseStatus.UNSUPPORTED_MEDIA_TYPE.code());
            return;
        }
        // Stored so readRequest, which runs later inside the promise chain, knows how to decode
        // the body.
        ctx.getRequest().add(requestType);

        // The response format follows the Accept header: raw-stream and event-stream descriptors
        // accept only their own media type, while other descriptors choose JSON or Smile and
        // record the choice for writeResponse.
        ctx.byContent(spec -> {
            if (endpoint.descriptor.hasResponseMessage()) {
                spec.type(RpcHeaders.RAW_STREAM_CONTENT_TYPE.toString(), () -> {
                    invoke(ctx);
                });
            } else if (endpoint.descriptor.hasResponseStream()) {
                spec.type(HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8.toString(), () -> {
                    invoke(ctx);
                });
            } else {
                spec.json(() -> {
                    ctx.getRequest().add(ResponseType.JSON);
                    invoke(ctx);
                });
                spec.type(RpcHeaders.JACKSON_SMILE_CONTENT_TYPE.toString(), () -> {
                    ctx.getRequest().add(ResponseType.SMILE);
                    invoke(ctx);
                });
            }
        });
    }

    /**
     * The session value, null when none is required, flows into endpoint.handle; an exception
     * thrown here or failing a promise ends at the registered RpcErrorHandler.
     */
    private void invoke(Context ctx) {
        authenticate(ctx)
            .then(nodeInfo -> readRequest(ctx)
                .flatMap(req -> endpoint.handle(ctx, req, nodeInfo))
                .then(res -> writeResponse(ctx, res))
            );
    }

    /**
     * Failures become RpcErrorException: a missing header or an unknown token gives
     * INVALID_SESSION, which RpcErrorHandler does not log, and a found but unauthorized session
     * gives UNAUTHORIZED.
     */
    private Promise<SES> authenticate(Context ctx) {
        if (endpoint.requiresSession()) {
            String sessionTokenString = ctx.header(endpoint.sessionTokenHeader()).orElse(null);
            if (sessionTokenString == null) {
                throw new RpcErrorException(
                        RpcError.ErrorType.INVALID_SESSION,
                        "No " + endpoint.sessionTokenHeader() + " provided");
            }

            RpcSessionToken token = new RpcSessionToken(sessionTokenString);
            // Added before validation so RpcErrorHandler can throttle error logs per token even
            // when the token turns out invalid.
            ctx.getRequest().add(token);

            return sessionValidator.find(token).map(sessionTokenOpt -> {
                if (sessionTokenOpt.isPresent()) {
                    SES sessionToken = sessionTokenOpt.get();
                    if (endpoint.isAuthorized(sessionToken)) {
                        return sessionToken;
                    }
                    throw new RpcErrorException(
                            RpcError.ErrorType.UNAUTHORIZED,
                            "Session token is not authorized for operation");
                }
                throw new RpcErrorException(RpcError.ErrorType.INVALID_SESSION, "Invalid session token");
            });
        }

        return Promise.ofNull();
    }

    private Promise<REQ> readRequest(Context ctx) {
        // When the descriptor reports isEmptyRequest, the whole body is read and decoded into
        // requestType; otherwise the request must declare a RawStream message type or the call
        // fails with UnsupportedOperationException.
        if (endpoint.descriptor.isEmptyRequest()) {
            // flatten defers the body read until subscription and turns decoding errors into
            // promise failures that the onError mappings below can catch.
            return Promise.flatten(() -> {
                RequestType requestType = ctx.getRequest().get(RequestType.class);
                return ctx.getRequest().getBody().map(body -> {
                    if (requestType == RequestType.JSON) {
                        return serialization.fromJson(endpoint.descriptor.requestType, body.getBuffer());
                    } else if (requestType == RequestType.SMILE) {
                        return serialization.fromSmile(endpoint.descriptor.requestType, body.getBuffer());
                    }
                    // Not reached through handle, which answers 415 before invoke for any other
                    // content type.
                    throw new UnsupportedOperationException();
                });
            }).onError(DeserializationException.class, ex -> {
                throw new RpcErrorException(RpcError.ErrorType.INVALID_REQUEST, "unable to deserialize request payload");
            }).onError(ConstraintViolationException.class, ex -> {
                throw new RpcErrorException(RpcError.ErrorType.INVALID_REQUEST, "validation of request body failed: " + ex.getMessage());
            });
        } else {
            Optional<TypeToken<RawStream<?>>> rawStreamRequestTypeOpt = endpoint.descriptor.requestMessageType();
            if (rawStreamRequestTypeOpt.isPresent()) {
                TypeToken<RawStream<?>> rawStreamTypeToken = rawStreamRequestTypeOpt.get();
                return Types.cast(openRequestStream(ctx, Types.cast(rawStreamTypeToken)));
            }
        }

        throw new UnsupportedOperationException("unsupported request type: " + endpoint.descriptor.requestType);
    }

    /**
     * The metadata header is decoded once when this promise runs, so a bad header fails the call
     * before the endpoint sees the stream; the body publisher is opened only when the endpoint
     * calls read.
     */
    private <T> Promise<RawStream<T>> openRequestStream(Context ctx, TypeToken<RawStream<T>> rawStreamRequestType) {
        return Promise.sync(() -> {
            T metadata = readMetadata(ctx, rawStreamRequestType);
            return new RawStream<T>() {
                @Override
                public <R> Promise<R> read(Function<? super StreamPayload<T>, ? extends Promise<R>> reader) {
                    return Promise.flatten(() ->
                        reader.apply(StreamPayload.of(ctx.getRequest().getContentLength(), metadata, ctx.getRequest().getBodyStream(Long.MAX_VALUE)))
                    );
                }
            };
        });
    }

    /**
     * An X-Rpc-Metadata header is decoded from Base64 Smile into the stream's element type;
     * without it, only RawStream<StreamMarker> is accepted and any other element type raises a
     * protocol error.
     */
    private <T> T readMetadata(Context ctx, TypeToken<? extends RawStream<T>> rawStreamRequestType) {
        TypeToken<T> metadataType = RawStream.elementTypeOf(rawStreamRequestType);
        return ctx.header("X-Rpc-Metadata")
            .map(encoded -> serialization.fromSmileBase64(metadataType, encoded))
            .orElseGet(() -> {
                if (metadataType.equals(RawStream.StreamMarker.TOKEN)) {
                    return Types.cast(RawStream.StreamMarker.INSTANCE);
                } else {
                    throw protocolError(endpoint.descriptor, "missing X-Rpc-Metadata");
                }
            });
    }

    /**
     * The isEmptyResponse branch reads the ResponseType stored during content negotiation;
     * raw-stream and event-stream negotiation does not store one.
     */
    private void writeResponse(Context ctx, RES response) throws Exception {
        if (endpoint.descriptor.isEmptyResponse()) {
            ByteBuf body;
            CharSequence contentType;

            ResponseType responseType = ctx.getRequest().get(ResponseType.class);
            if (responseType == ResponseType.JSON) {
                contentType = HttpHeaderValues.APPLICATION_JSON;
                body = serialization.toJson(response, allocator);
            } else if (responseType == ResponseType.SMILE) {
                contentType = RpcHeaders.JACKSON_SMILE_CONTENT_TYPE;
                body = serialization.toSmile(response, allocator);
            } else {
                throw new UnsupportedOperationException();
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("sending response of {} bytes ({}ms)", body.readableBytes(), elapsed(ctx).toMillis());
            }
            ctx.getResponse().contentType(contentType).send(body);
        } else {
            Optional<? extends RawStream<?>> rawStreamOpt = endpoint.descriptor.asResponseMessage(response);
            if (rawStreamOpt.isPresent()) {
                // then(noop) subscribes the lazy promise; writeTo itself sends the response.
                rawStreamOpt.get().writeTo(ctx, serialization).then(Action.noop());
            } else {
                Optional<? extends RpcEventStream<?>> eventStreamOpt = endpoint.descriptor.asResponseStream(response);
                if (eventStreamOpt.isPresent()) {
                    writeEventStream(eventStreamOpt.get(), ctx);
                } else {
                    throw new IllegalStateException("Unhandled response type for descriptor: " + endpoint.descriptor);
                }
            }
        }
    }

    private void writeEventStream(RpcEventStream<?> eventStream, Context ctx) throws Exception {
        SecurityHeaders.disableAccelBuffering(ctx);
        eventStream.read(publisher -> {
            // Starts at the current time so ticks run before the first event, and is set to null
            // once the source completes or fails, which ends the tick stream below.
            AtomicReference<Instant> lastItemAtRef = new AtomicReference<>(clock.instant());
            Publisher<? extends Event<?>> forkedEvents = StreamForks.fork(publisher, 0, 1, Action.noop())
                .wiretap(e -> {
                    if (e.isComplete() || e.isError()) {
                        lastItemAtRef.set(null);
                    } else if (e.isData()) {
                        lastItemAtRef.set(clock.instant());
                    }
                });

            closeConnectionOnShutdownService.track(ctx);

            ByteBufAllocator allocator = ctx.get(ByteBufAllocator.class);
            // Each event becomes an SSE frame named after its type's name() with the payload
            // serialized as a JSON string, then encoded to bytes with the request's allocator.
            Publisher<ByteBuf> events = Streams.map(
                ServerSentEvents.serverSentEvents(forkedEvents, e ->
                    e.event(e.getItem().getType().name()).data(serialization.toJsonString(e.getItem().getData()))
                ).getPublisher(),
                e -> ServerSentEventEncoder.INSTANCE.encode(e, allocator));
            // A tick each buffer window flushes the buffered events, or sends a keep-alive once the
            // stream was idle for the heartbeat interval. The ticks end with the event stream.
            Publisher<ByteBuf> ticks = Streams.periodically(ctx, config.eventStreamBufferWindow(), i -> lastItemAtRef.get() == null ? null : TICK);

            // Chunked transfer and no-cache headers are set before sendStream, since the body
            // length is unknown and the stream must not be cached.
            ctx.getResponse().getHeaders()
                .set(HttpHeaderConstants.CONTENT_TYPE, HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8)
                .set(HttpHeaderConstants.TRANSFER_ENCODING, HttpHeaderConstants.CHUNKED)
                .set(HttpHeaderConstants.CACHE_CONTROL, HttpHeaderConstants.NO_CACHE_FULL)
                .set(HttpHeaderConstants.PRAGMA, HttpHeaderConstants.NO_CACHE);
            // Events and ticks are merged into one publisher so EventBuffer sees them in arrival
            // order and decides per item whether to buffer, flush or send a keep-alive.
            ctx.getResponse().sendStream(Streams.merge(events, ticks).streamMap(new EventBuffer(allocator, lastItemAtRef)));
        });
    }

    /**
     * Joins encoded events into one write until the event or byte bound of the config is reached,
     * or until the next tick; a tick with nothing buffered writes a keep-alive comment when nothing
     * was written for the heartbeat interval. An item taken in without one going out asks for
     * another, so each item asked for downstream comes.
     */
    private final class EventBuffer implements StreamMapper<ByteBuf, ByteBuf> {
        private final ByteBufAllocator allocator;
        private final AtomicReference<Instant> lastItemAtRef;

        EventBuffer(ByteBufAllocator allocator, AtomicReference<Instant> lastItemAtRef) {
            this.allocator = allocator;
            this.lastItemAtRef = lastItemAtRef;
        }

        @Override
        public WriteStream<ByteBuf> map(Subscription subscription, WriteStream<ByteBuf> down) {
            return new WriteStream<ByteBuf>() {
                // Null while nothing is buffered; created lazily on the first event after a flush,
                // and held by this writer until handed to down.
                private CompositeByteBuf buffer;
                // Time of the last write downstream, event batch or keep-alive; the heartbeat
                // interval is measured from it.
                private Instant lastWriteAt = clock.instant();

                @Override
                public synchronized void item(ByteBuf item) {
                    if (item != TICK) {
                        if (buffer == null) {
                            // A component limit of Integer.MAX_VALUE keeps Netty from
                            // consolidating components, so numComponents equals the number of
                            // events added.
                            buffer = allocator.compositeBuffer(Integer.MAX_VALUE);
                        }
                        // true advances the writer index so readableBytes includes the event; the
                        // composite takes ownership of the item.
                        buffer.addComponent(true, item);
                        // With the defaults a batch goes out at the 512th event or once it holds
                        // 57,344 bytes, e.g. 20 events of 3,000 bytes flush at the 20th (60,000
                        // bytes), since 19 give only 57,000.
                        if (buffer.numComponents() >= config.eventStreamBufferEvents() || buffer.readableBytes() >= config.eventStreamBufferBytes()) {
                            flush();
                        } else {
                            subscription.request(1);
                        }
                    } else if (buffer != null) {
                        flush();
                    } else if (!clock.instant().isBefore(lastWriteAt.plus(config.streamHeartbeatIdleInterval()))) {
                        lastWriteAt = clock.instant();
                        down.item(Unpooled.wrappedBuffer(KEEP_ALIVE));
                    } else {
                        subscription.request(1);
                    }
                }

                private void flush() {
                    // Hands the composite to down, which releases it after writing, and clears the
                    // field so the next event starts a new batch.
                    ByteBuf events = buffer;
                    buffer = null;
                    lastWriteAt = clock.instant();
                    down.item(events);
                }

                @Override
                public synchronized void error(Throwable throwable) {
                    // A buffered batch that will not be sent is released here, since no other code
                    // holds it.
                    if (buffer != null) {
                        buffer.release();
                        buffer = null;
                    }
                    down.error(throwable);
                }

                @Override
                public synchronized void complete() {
                    // Events still buffered when the source completes are sent before completion.
                    if (buffer != null) {
                        flush();
                    }
                    down.complete();
                }
            };
        }
    }

    private Duration elapsed(Context ctx) {
        // Request age, measured from the request's arrival timestamp to now.
        return Duration.between(ctx.getRequest().getTimestamp(), clock.instant());
    }

    private enum RequestType {
        JSON,
        SMILE
    }

    private enum ResponseType {
        JSON,
        SMILE
    }

    private static RpcProtocolException protocolError(RpcDescriptor<?, ?> descriptor, String message) {
        // No cause is attached; the descriptor's string form prefixes the message to identify the
        // endpoint.
        return new RpcProtocolException(descriptor + " - " + message, null);
    }
}
