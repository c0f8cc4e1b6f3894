package com.torronix.scan.plugin.internal.events;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A delegating {@link BuildEventSink} that can swap out its delegate.
 * <p>
 * Instances of this class are not thread-safe.
 */
@NotThreadSafe
public final class FilteringEventSink implements BuildEventSink {

    private BuildEventSink delegate;

    public FilteringEventSink(BuildEventSink realEventSink) {
        // Starts in buffering mode: sent events are held until replaceDelegate installs another
        // sink.
        this.delegate = new BufferingSink(realEventSink);
    }

    @Override
    public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T eventData) {
        return delegate.prepareEvent(timestamp, eventData);
    }

    @Override
    public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
        return delegate.prepareStream(timestamp);
    }

    @Override
    public void send(Timestamp timestamp, EventData eventData) {
        delegate.send(timestamp, eventData);
    }

    public void replaceDelegate(BuildEventSink newDelegate) {
        // Switching to NullEventSink discards the buffered events uncommitted. Any other target
        // commits them, but to the sink given to the constructor, not to newDelegate.
        if (delegate instanceof BufferingSink && !(newDelegate instanceof NullEventSink)) {
            // drain the buffer if the delegate is switched to anything other than the no-op sink
            ((BufferingSink) delegate).drain();
        }
        // After the first replacement the delegate is no longer a BufferingSink, so later
        // replacements never drain again.
        delegate = newDelegate;
    }

    /**
     * A delegating {@link BuildEventSink} that buffers events sent to it until {@link #drain()} is called.
     */
    private static final class BufferingSink implements BuildEventSink {

        private final BuildEventSink delegate;
        private List<EventCommitHandle> queue = new ArrayList<>();

        BufferingSink(BuildEventSink delegate) {
            this.delegate = delegate;
        }

        @Override
        public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T eventData) {
            // Preparation is passed straight through and never buffered; only send is deferred.
            return delegate.prepareEvent(timestamp, eventData);
        }

        @Override
        public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
            return delegate.prepareStream(timestamp);
        }

        @Override
        public void send(Timestamp timestamp, EventData eventData) {
            // The event is prepared now, so anything the delegate fixes at preparation happens at
            // send time. Only the commit waits for drain.
            requireQueue().add(prepareEvent(timestamp, eventData));
        }

        /**
         * Should be called once to flush any buffered events to the delegate.
         */
        void drain() {
            // Commits happen in the order the events were sent.
            requireQueue().forEach((Consumer<EventCommitHandle> & Serializable) EventCommitHandle::commit);
            // A null queue marks the buffer as drained; any later send or drain fails the state
            // check.
            queue = null;
        }

        private List<EventCommitHandle> requireQueue() {
            Preconditions.checkState(queue != null, (Callable<Object> & Serializable) () -> "Event queue already drained!");
            return queue;
        }
    }

}
