package com.torronix.scan.plugin.internal.events;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer;
import com.torronix.scan.eventmodel.EventData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each event to the spool file in the scan format as it comes. Events come from Gradle's
 * threads, so writes are serialized. Failures are kept and reported at the end of the build; the
 * build itself goes on.
 */
public final class ScanFileEventSink implements EventSink {

    private final File file;
    private final ScanSerializer serializer;
    private final List<Throwable> failures = new ArrayList<>();
    private int sequence;
    private boolean closed;

    public ScanFileEventSink(File file, BuildAgentToolVersion toolVersion) {
        this.file = file;
        try {
            file.getParentFile().mkdirs();
            this.serializer = new ScanSerializer(toolVersion, new BufferedOutputStream(new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void emit(long timestamp, EventData data) {
        if (closed) {
            return;
        }
        try {
            VersionedEventType type = VersionedEventType.fromDataClass(data.getClass());
            if (type == null) {
                throw new IllegalArgumentException("No scan event type for " + data.getClass().getName());
            }
            serializer.write(new ScanEvent<>(type, timestamp, null, sequence++, data));
        } catch (RuntimeException e) {
            failures.add(e);
        }
    }

    /**
     * Ends the stream; later events are dropped.
     */
    public synchronized File close() {
        if (!closed) {
            closed = true;
            serializer.close();
        }
        return file;
    }

    public synchronized List<Throwable> getFailures() {
        return new ArrayList<>(failures);
    }
}
