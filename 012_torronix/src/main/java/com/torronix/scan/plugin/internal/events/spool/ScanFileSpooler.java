package com.torronix.scan.plugin.internal.events.spool;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer;
import com.torronix.scan.eventmodel.EventData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes each event to the spool file in the scan format as it comes. Events come from Gradle's
 * threads, so writes are serialized. An event whose data class has no scan event type is left out
 * of the scan (its class is named once in {@link #getDropped()}); write failures are kept and
 * reported at the end of the build, and the build itself goes on.
 */
public final class ScanFileSpooler implements EventSpooler {

    private final File file;
    private final ScanSerializer serializer;
    private final List<Throwable> failures = new ArrayList<>();
    private final Set<String> dropped = new LinkedHashSet<>();
    private boolean closed;

    public ScanFileSpooler(File file, BuildAgentToolVersion toolVersion) {
        this.file = file;
        try {
            file.getParentFile().mkdirs();
            this.serializer = new ScanSerializer(toolVersion, new BufferedOutputStream(new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void spool(ScanEvent<? extends EventData> event) {
        if (closed) {
            return;
        }
        if (event.type == null) {
            dropped.add(event.data.getClass().getName());
            return;
        }
        try {
            serializer.write(event);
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

    public synchronized Set<String> getDropped() {
        return new LinkedHashSet<>(dropped);
    }
}
