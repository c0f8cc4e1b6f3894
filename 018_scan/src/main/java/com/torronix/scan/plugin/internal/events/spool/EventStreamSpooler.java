package com.torronix.scan.plugin.internal.events.spool;

import com.torronix.scan.encoding.binary.BinaryEventEncoder;
import com.torronix.scan.encoding.writer.EventWriter;
import com.torronix.scan.transport.serial.JsonSerializer;
import com.torronix.scan.eventmodel.Event;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.event.FileEventStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The write half of an event stream, used to serialize a stream of events to a file.
 *
 * The caller can either {@link #finish()} the spooler, which marks the stream as complete
 * and returns a {@link EventStream} that can be read, or it can {@link #discard()}
 * the spool, which will close the spool and delete the assigned output file.
 */
public final class EventStreamSpooler {

    private final File file;
    private final EventWriter writer;
    private boolean finished;

    public EventStreamSpooler(File file) throws IOException {
        this.file = file;

        // Refuses an existing file, so the spooler never overwrites one and discard only deletes a
        // file it created.
        if (file.exists()) {
            throw new IOException("Event file already exists: " + file.getAbsolutePath());
        }
        // The file must have a parent path. mkdirs returning false is accepted when the directory
        // already exists.
        File parentFile = file.getParentFile();
        if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IOException("Could not create dir: " + parentFile.getAbsolutePath());
        }

        boolean fileCreated;
        try {
            fileCreated = file.createNewFile();
        } catch (IOException e) {
            throw new IOException("Failed to create event file: " + file.getAbsolutePath(), e);
        }
        // createNewFile returns false when the file appeared after the exists check. That case
        // fails like an I/O error.
        if (!fileCreated) {
            throw new IOException("Failed to create event file: " + file.getAbsolutePath());
        }

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new IOException("Failed to open event file for writing: " + file.getAbsolutePath(), e);
        }

        // 1024 * 512 = 524288 bytes are buffered before each write to disk.
        BufferedOutputStream bufferedStream = new BufferedOutputStream(stream, 1024 * 512);
        try {
            this.writer = new BinaryEventEncoder(new JsonSerializer(), bufferedStream);
        } catch (IOException e) {
            // Closes the buffered stream so the file handle is not left open when the encoder
            // cannot be built.
            BuildScanUtils.closeQuietly(bufferedStream);
            throw e;
        }
    }

    public void append(Event<? extends EventData> event) throws IOException {
        // Does not mark the spooler finished, so append may be called any number of times before
        // finish or discard.
        checkOpen(false);
        try {
            writer.write(event);
        } catch (Exception e) {
            // A failed write leaves a partial file, so the file is closed and deleted before the
            // error is rethrown.
            closeAndDelete();
            throw e;
        }
    }

    private void closeAndDelete() {
        BuildScanUtils.closeQuietly(writer);
        file.delete();
    }

    /**
     * Stop spooling events, discarding the spooled events so far, and deleting any spooled file
     */
    public void discard() {
        // finish and discard mark the spooler finished before doing anything, so a second call to
        // either throws IllegalStateException.
        checkOpen(true);
        closeAndDelete();
    }

    /**
     * Finish spooling events, returning a new {@link EventStream} representing the spooled events.
     */
    public EventStream finish() throws IOException {
        checkOpen(true);
        try {
            writer.close();
        } catch (Exception e) {
            // If close fails the file may be incomplete, so it is deleted and no stream is
            // returned.
            closeAndDelete();
            throw e;
        }
        return new FileEventStream(file);
    }

    private void checkOpen(boolean markFinished) {
        if (finished) {
            throw new IllegalStateException("Event stream spooler has finished.");
        }
        if (markFinished) {
            finished = true;
        }
    }

}
