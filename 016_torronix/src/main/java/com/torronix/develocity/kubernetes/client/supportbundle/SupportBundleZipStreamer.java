/*
 * Each call to stream opens a zip entry named by the action's path, lets the action write into it,
 * and closes the entry. close then appends the generation log and finishes the archive, so it must
 * come after the last action.
 */
package com.torronix.develocity.kubernetes.client.supportbundle;

import com.torronix.develocity.kubernetes.client.supportbundle.action.SupportAction;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the output of each action as an entry of the bundle zip. On close the generation log is
 * added as "support-bundle-generation.log"; a bundle without entries is deleted.
 */
public final class SupportBundleZipStreamer implements AutoCloseable {
    public static final String LOG_ENTRY = "support-bundle-generation.log";

    private final Path path;
    private final SupportActionExecutionContext context;
    private final OutputStream file;
    private final ZipOutputStream zip;
    private int entries;

    public SupportBundleZipStreamer(Path path, SupportActionExecutionContext context) throws IOException {
        this.path = path;
        this.context = context;
        this.file = Files.newOutputStream(path);
        this.zip = new ZipOutputStream(file);
    }

    public void stream(SupportAction action) throws Exception {
        // The entry is opened before it is counted. A name the zip already holds makes
        // ZipOutputStream throw, and the count stays as it was.
        zip.putNextEntry(new ZipEntry(action.outputPath()));
        entries++;
        try {
            // FilterOutputStream on its own writes arrays one byte at a time, so the override
            // passes them through in one call. Ignoring close keeps an action from closing the
            // whole zip.
            action.writeTo(context, new FilterOutputStream(zip) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() {
                    // the entry is closed by the streamer
                }
            });
        } finally {
            // Closing the entry in finally keeps the zip usable for the next action even when this
            // one throws. The partly written entry stays in the bundle.
            zip.closeEntry();
        }
    }

    public boolean hasEntries() {
        return entries > 0;
    }

    public Path path() {
        return path;
    }

    @Override
    public void close() throws IOException {
        if (hasEntries()) {
            // The log goes in last so it holds every line logged during the actions. Closing the
            // zip also closes the file.
            zip.putNextEntry(new ZipEntry(LOG_ENTRY));
            zip.write(context.logContent());
            zip.closeEntry();
            zip.close();
        } else {
            file.close();
            Files.deleteIfExists(path);
        }
    }
}
