/*
 * Writes encoded build events to a new file through a 512 KiB buffer and a SHA-512 digest stream.
 * On close, the file is flushed and synced to disk, and the file and its digest are handed to a
 * FileEventStream. The spooler can be used once: close succeeds at most once, and a failed write
 * or close deletes the file. The logger supplier is called only when the stream is built.
 */
package com.torronix.scan.plugin.internal.spool;

import com.torronix.scan.common.encoding.EventEncoder;
import com.torronix.scan.common.events.model.BuildEvent;
import com.torronix.scan.common.events.writer.EventWriter;
import com.torronix.scan.common.events.writer.OutputStreamEventWriter;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.StringUtils;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.events.FileEventStream;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.Supplier;

public final class FileEventSpooler implements EventSpooler {

  // Flushes and syncs the file to disk before closing
  private static class SyncingDigestOutputStream extends DigestOutputStream {

    private final FileDescriptor fileDescriptor;

    private SyncingDigestOutputStream(OutputStream out, FileDescriptor fileDescriptor) throws NoSuchAlgorithmException {
      // The digest is updated as bytes pass into the buffer, so it covers everything the writer
      // produced.
      super(out, MessageDigest.getInstance("SHA-512"));
      this.fileDescriptor = fileDescriptor;
    }

    @Override
    public void close() throws IOException {
      // Flushing must come before sync, because bytes still held in the BufferedOutputStream have
      // not reached the file yet.
      super.flush();
      fileDescriptor.sync();
      super.close();
    }

  }

  /**
   * This is 524,288 bytes.
   */
  private static final int BUFFER_SIZE = 512 * 1024;

  private final File eventFile;
  private final DigestOutputStream digestStream;
  private final EventWriter eventWriter;
  private final Supplier<BuildScanLogger> logger;

  /**
   * Set by the first close or by a failed write, and never reset.
   */
  private boolean closed;

  public FileEventSpooler(File eventFile, final Supplier<BuildScanLogger> logger) throws IOException {
    this.eventFile = eventFile;
    this.logger = logger;

    // An existing file is refused, so events are never appended to or written over an older spool.
    if (eventFile.exists()) {
      throw new IOException(String.format("Event file '%s' already exists.", eventFile.getAbsolutePath()));
    }

    File dir = eventFile.getParentFile();
    // mkdirs returns false when the directory already exists, so the isDirectory check lets that
    // case pass.
    if (!dir.mkdirs() && !dir.isDirectory()) {
      throw new IOException(String.format("Could not create directory '%s'.", dir.getAbsolutePath()));
    }

    boolean success;
    try {
      success = eventFile.createNewFile();
    } catch (IOException e) {
      throw new IOException(String.format("Failed to create event file '%s'.", eventFile.getAbsolutePath()), e);
    }
    // createNewFile returns false if the file appeared after the existence check above.
    if (!success) {
      throw new IOException(String.format("Failed to create event file '%s'.", eventFile.getAbsolutePath()));
    }

    FileOutputStream fileOutputStream;
    try {
      fileOutputStream = new FileOutputStream(eventFile);
    } catch (FileNotFoundException e) {
      throw new IOException(String.format("Failed to open event file '%s' for writing.", eventFile.getAbsolutePath()), e);
    }

    FileDescriptor fileDescriptor = fileOutputStream.getFD();
    try {
      digestStream = new SyncingDigestOutputStream(new BufferedOutputStream(fileOutputStream, BUFFER_SIZE), fileDescriptor);
    } catch (NoSuchAlgorithmException e) {
      // The checked exception is rethrown unchecked, because the constructor declares only
      // IOException.
      throw new RuntimeException(e);
    }

    try {
      eventWriter = new OutputStreamEventWriter(new EventEncoder(), digestStream);
    } catch (IOException e) {
      // If the writer cannot be built, the stream is closed so the descriptor is released; the
      // empty file stays on disk.
      StringUtils.closeQuietly(digestStream);
      throw e;
    }
  }

  @Override
  public void write(BuildEvent<? extends EventData> event) {
    // Events written after a close or a failed write are dropped silently.
    if (!closed) {
      try {
        eventWriter.write(event);
      } catch (Exception e) {
        // A failed write marks the spooler closed and discards the file, which may hold a partial
        // event, so later writes are ignored and close() throws.
        closed = true;
        discardSpool();
        throw new RuntimeException(String.format("Could not serialize event class '%s'.", event.getClass().getName()), e);
      }
    }
  }

  @Override
  public EventStream close() {
    if (closed) {
      throw new IllegalStateException("Could not close the event spooler due to previous errors.");
    }

    // The flag is set before the writer is closed, so a failed close cannot be retried.
    closed = true;

    try {
      eventWriter.close();
    } catch (Exception e) {
      discardSpool();
      throw StringUtils.propagate(e);
    }

    // The digest is read only after the writer has closed, so it covers every byte; digest() also
    // resets the MessageDigest.
    return new FileEventStream(eventFile, digestStream.getMessageDigest().digest(), logger.get());
  }

  private void discardSpool() {
    StringUtils.closeQuietly(eventWriter);
    // The result of delete is ignored.
    eventFile.delete();
  }
}
