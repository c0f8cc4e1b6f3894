/*
 * Exposes a temporary file as an event stream with a precomputed checksum. Reads and copies are
 * refused once close has run. Close deletes the file and warns only if it still exists afterwards.
 */
package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.plugin.internal.logging.BuildLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.StandardCopyOption;

import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;
import org.gradle.internal.classpath.declarations.NioFileInterceptors;

public final class TempEventStream implements EventStream {

    private final File file;
    private final byte[] checksum;
    private final BuildLogger logger;
    /**
     * This flag is set once by close and never reset, and it guards openStream and copyTo.
     */
    private boolean closed;

    public TempEventStream(File tmpFile, byte[] sha512Checksum, BuildLogger logger) {
        this.file = tmpFile;
        this.checksum = sha512Checksum;
        this.logger = logger;
    }

    @Override
    public int length() {
        return (int) FileInterceptorsDeclaration.intercept_length(file, "com.torronix.scan.plugin.internal.h.i");
    }

    @Override
    public byte[] getChecksum() {
        // Returns the array passed to the constructor, not a copy.
        return checksum;
    }

    @Override
    public InputStream openStream() throws IOException {
        ensureOpen();
        return new BufferedInputStream(NioFileInterceptors.intercept_newInputStream(file.toPath(), new OpenOption[0],
                "com.torronix.scan.plugin.internal.h.i"));
    }

    @Override
    public void copyTo(File dest) throws IOException {
        ensureOpen();
        // An existing file at the destination is overwritten.
        Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void ensureOpen() {
        if (closed) {
            throw new IllegalStateException("Attempt to use closed event stream.");
        }
    }

    @Override
    public void close() {
        // Repeated calls return early, so deletion and any warning happen at most once.
        if (closed) {
            return;
        }
        closed = true;
        // A failed delete is reported only when the file still exists, so a file already gone
        // produces no warning.
        if (!file.delete()) {
            if (FileInterceptorsDeclaration.intercept_exists(file, "com.torronix.scan.plugin.internal.h.i")) {
                logger.warn("Failed to delete event stream file: " + file.getAbsolutePath());
            }
        }
    }
}
