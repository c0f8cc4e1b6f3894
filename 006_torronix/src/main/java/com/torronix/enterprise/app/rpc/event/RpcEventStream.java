package com.torronix.enterprise.app.rpc.event;

import com.google.common.reflect.TypeToken;

import ratpack.func.Action;
import ratpack.stream.TransformablePublisher;

/**
 * A stream of typed events, sent as server-sent events. The reader receives the publisher once;
 * the event's type names the constant of E and its data is decoded with that constant's token.
 */
@FunctionalInterface
public interface RpcEventStream<E extends Enum<E> & EventType> {

    /**
     * Raw token that matches an event stream of any event type.
     */
    @SuppressWarnings("rawtypes")
    TypeToken<RpcEventStream> TYPE = TypeToken.of(RpcEventStream.class);

    void read(Action<? super TransformablePublisher<Event<E>>> reader) throws Exception;

    /**
     * The event type class of a stream type such as RpcEventStream&lt;ListResultType&gt;.
     */
    @SuppressWarnings("unchecked")
    static <E extends Enum<E> & EventType> Class<E> eventTypeOf(TypeToken<? extends RpcEventStream<E>> streamType) {
        return (Class<E>) streamType.resolveType(RpcEventStream.class.getTypeParameters()[0]).getRawType();
    }
}
