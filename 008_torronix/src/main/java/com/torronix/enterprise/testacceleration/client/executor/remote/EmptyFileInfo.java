package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The empty file the broker may ask for on its own (to check uploads work), created when first needed
 * and deleted on close.
 */
final class EmptyFileInfo implements AutoCloseable {

    private Path path;

    ContentHash getHash() {
        return FileHasher.SHA_256.hash(getPath());
    }

    synchronized Path getPath() {
        if (path == null) {
            try {
                path = Files.createTempFile("empty", ".bin");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return path;
    }

    @Override
    public synchronized void close() throws IOException {
        if (path != null) {
            Files.deleteIfExists(path);
            path = null;
        }
    }

}
