/*
 * Describes a readable byte stream with typed metadata, used both for raw RPC request bodies and
 * for responses. A consumer passes read a function that receives a StreamPayload of length,
 * metadata and body publisher and returns a promise. writeTo uses that path to send the payload as
 * an HTTP response, putting non-marker metadata into a Smile-Base64 header. StreamMarker is the
 * metadata type of streams that carry none, and EMPTY pairs it with a zero-length body.
 */
package com.torronix.enterprise.app.rpc.event;

import com.google.common.reflect.TypeToken;
import com.torronix.ratpack.http.SecurityHeaders;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.reactivestreams.Publisher;

import ratpack.exec.Promise;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.stream.Streams;
import ratpack.util.Types;

import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;

public interface RawStream<T> {

    /**
     * Accepts only a token whose type is parameterized with raw type RawStream itself:
     * RawStream<Foo> yields Foo's token, while a raw RawStream or any subtype, such as a class
     * implementing RawStream<Foo>, throws.
     */
    static <T> TypeToken<T> elementTypeOf(TypeToken<? extends RawStream<T>> streamType) {
        Type type = streamType.getType();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();
            if (rawType == RawStream.class) {
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                if (actualTypeArguments.length == 1) {
                    Type typeArgument = actualTypeArguments[0];
                    return Types.cast(Types.token(typeArgument));
                }
            }
        }
        throw new IllegalArgumentException(streamType + " is not a RawStream type");
    }

    final class StreamMarker {
        public static final StreamMarker INSTANCE = new StreamMarker();
        public static final TypeToken<StreamMarker> TOKEN = Types.token(StreamMarker.class);

        private StreamMarker() {
        }
    }

    TypeToken<RawStream> RAW_STREAM_TYPE = new TypeToken<RawStream>(RawStream.class) {
    };

    RawStream<StreamMarker> EMPTY = new RawStream<StreamMarker>() {
        @Override
        public <R> Promise<R> read(Function<? super StreamPayload<StreamMarker>, ? extends Promise<R>> reader) {
            // flatten defers calling the reader until the promise is subscribed, and turns an
            // exception from the reader into a failed promise.
            return Promise.flatten(() -> reader.apply(StreamPayload.EMPTY));
        }
    };

    interface StreamPayload<T> {

        T getMetadata();

        long getContentLength();

        Publisher<? extends ByteBuf> getBody();

        static StreamPayload<StreamMarker> of(long contentLength, Publisher<ByteBuf> data) {
            return of(contentLength, StreamMarker.INSTANCE, data);
        }

        static <T> StreamPayload<T> of(long contentLength, T metadata, Publisher<? extends ByteBuf> data) {
            return new StreamPayload<T>() {
                @Override
                public T getMetadata() {
                    return metadata;
                }

                @Override
                public long getContentLength() {
                    return contentLength;
                }

                @Override
                public Publisher<? extends ByteBuf> getBody() {
                    return data;
                }
            };
        }

        StreamPayload<StreamMarker> EMPTY = of(0, StreamMarker.INSTANCE, Streams.empty());

    }

    <R> Promise<R> read(Function<? super StreamPayload<T>, ? extends Promise<R>> reader);

    default Promise<Long> writeTo(Context ctx, RpcSerializer serialization) {
        return read(handle -> Promise.async(down -> {
            // The returned promise completes only when the response closes, and with the declared
            // content length rather than a count of bytes sent.
            ctx.onClose(o -> down.success(handle.getContentLength()));
            long contentLength = handle.getContentLength();
            ctx.header(HttpHeaderNames.CONTENT_LENGTH, contentLength);
            T metadata = handle.getMetadata();
            // Metadata of StreamMarker type sends no header; readMetadata on the request side maps
            // an absent header back to the marker.
            if (!(metadata instanceof StreamMarker)) {
                ctx.header("X-Rpc-Metadata", serialization.toSmileBase64(metadata, ctx.get(ByteBufAllocator.class)));
            }
            // A zero length sends headers only, without subscribing to the body publisher.
            if (contentLength == 0) {
                // Send empty stream
                ctx.getResponse().noCompress().send();
            } else {
                SecurityHeaders.disableAccelBuffering(ctx);
                // bindExec keeps the body's signals on the current Ratpack execution while
                // streaming.
                ctx.getResponse().noCompress().sendStream(Streams.bindExec(handle.getBody()));
            }
        }));
    }

}
