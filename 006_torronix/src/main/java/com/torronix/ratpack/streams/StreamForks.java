package com.torronix.ratpack.streams;

import org.reactivestreams.Publisher;

import ratpack.func.Action;
import ratpack.stream.Streams;
import ratpack.stream.TransformablePublisher;

/**
 * Forks of publishers.
 */
public final class StreamForks {

    private StreamForks() {
    }

    /**
     * Consumes the publisher in a new execution, so it runs apart from its subscriber's execution,
     * buffering what the subscriber has not yet asked for. Items still buffered when the
     * subscriber cancels go to the disposer. The buffer bounds are only checked: Ratpack's fork
     * reads ahead without a bound.
     */
    public static <T> TransformablePublisher<T> fork(Publisher<T> publisher, int minBuffered, int maxBuffered, Action<? super T> disposer) {
        if (minBuffered < 0 || maxBuffered < Math.max(1, minBuffered)) {
            throw new IllegalArgumentException("Invalid buffer bounds: " + minBuffered + ", " + maxBuffered);
        }
        return Streams.fork(publisher, Action.noop(), disposer);
    }
}
