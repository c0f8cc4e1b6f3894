/*
 * Sends input files through a FileTransferClient to a URI built from a base address and a per-file
 * token. It keeps every upload still in progress, so cancelAll and close can stop them. A
 * directory is first packed into a temporary tar.gz file, and that file is deleted once its upload
 * finishes, whatever the outcome.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.Archives;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferClient;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferRequest;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads the input files the broker asks for to the address its token names: a file as it is, a
 * directory as a tar/gzip archive.
 */
final class FileUploader implements AutoCloseable {

    private final FileTransferClient client;
    private final URI filesBase;
    /**
     * A concurrent set, because futures are added on the caller's thread and removed on whichever
     * thread completes the upload.
     */
    private final Set<CompletableFuture<Void>> running = ConcurrentHashMap.newKeySet();

    FileUploader(FileTransferClient client, URI filesBase) {
        this.client = client;
        this.filesBase = filesBase;
    }

    CompletableFuture<Void> upload(Path path, ContentHash contentHash, String token, FileTransferListener listener) {
        Path file;
        try {
            // Archiving runs on the caller's thread before the upload starts. An IOException from
            // it becomes a failed future instead of being thrown.
            file = Files.isDirectory(path) ? archive(path) : path;
        } catch (IOException e) {
            return ThrowableUtils.failedFuture(e);
        }
        // The token is resolved against the base using URI rules: with a base ending in /files/
        // and token abc, the target is /files/abc. Without the trailing slash, the last segment of
        // the base would be replaced instead.
        CompletableFuture<Void> upload = client.upload(FileTransferRequest.of(filesBase.resolve(token), file, Collections.emptyMap(), contentHash.getValue()), listener);
        // The future is added before whenComplete is registered. If the upload has already
        // finished, the removal then runs right after the add, so the future is not left in the
        // set.
        running.add(upload);
        upload.whenComplete((ignored, failure) -> {
            running.remove(upload);
            // Deletes only the temporary archive, which is the only case where file differs from
            // path, so the caller's own file is never touched.
            if (!file.equals(path)) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ignoredFailure) {
                    // a temporary archive left behind is harmless
                }
            }
        });
        return upload;
    }

    private static Path archive(Path directory) throws IOException {
        Path archive = Files.createTempFile("input", ".tar.gz");
        try (OutputStream output = Files.newOutputStream(archive)) {
            Archives.writeTarGz(directory, output);
        } catch (IOException | RuntimeException e) {
            try {
                Files.deleteIfExists(archive);
            } catch (IOException suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
        return archive;
    }

    void cancelAll() {
        // For a CompletableFuture the interrupt flag has no effect. Cancelling completes each
        // future, which runs its whenComplete cleanup and removes it from the set.
        running.forEach(upload -> upload.cancel(true));
    }

    @Override
    public void close() throws IOException {
        // In-flight uploads are cancelled before the client is closed.
        cancelAll();
        client.close();
    }

}
