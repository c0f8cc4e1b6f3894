/*
 * The main method runs as a separate process. It reads a ForkSpec from stdin, creates the sentinel
 * file to mark that it has taken over, then uploads. upload can also be called directly. It takes
 * a file lock so that a payload is sent by one uploader only, sends the bytes with the token and
 * checksum, and deletes the payload whether or not the send succeeded. Failures go to the global
 * failure log.
 */
package com.torronix.scan.plugin.internal.background;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.HttpEntity;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.plugin.internal.publish.DefaultBuildScanUploader;
import com.torronix.scan.upload.UploadResult;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;

/**
 * The main class of the background upload process (the embedded background-upload jar): reads the
 * upload from stdin, tells the build it has taken over, uploads the payload and removes it.
 */
public final class BackgroundUpload {

    public static void main(String[] args) throws IOException {
        ForkSpec spec;
        // Closing the object stream also closes System.in. Nothing more is read from it
        // afterwards.
        try (ObjectInputStream in = new ObjectInputStream(System.in)) {
            spec = ForkSpec.read(in);
        }
        // createFile throws if the sentinel already exists, which ends main before any upload.
        Files.createFile(spec.upload.getSentinelFile().toPath());
        // When this system property is true, only a failure log line is written. The sentinel
        // already exists and no upload happens.
        if (Boolean.getBoolean("develocity.backgroundUpload.forkedProcessSyntheticError")) {
            BackgroundUploadLog.logFailure(null, spec.globalFailureLog, "Synthetic error");
            return;
        }
        upload(spec, msg -> System.out.println(msg));
    }

    /**
     * Uploads the payload unless another uploader holds the lock or already sent it; the build
     * uses this too when the process could not be started. True when this call sent it.
     */
    public static boolean upload(ForkSpec spec, com.torronix.scan.plugin.internal.logging.Logger logger) throws IOException {
        File payload = spec.upload.getPayloadFile();
        boolean locked = false;
        // tryLock returns null instead of blocking when another process holds the lock. Both
        // resources are closed before the outer finally runs.
        try (FileChannel lockChannel = FileChannel.open(spec.upload.getLockFile().toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = lockChannel.tryLock()) {
            // Recorded so the finally deletes the lock file only when this call held the lock. A
            // losing caller leaves the holder's file in place.
            locked = lock != null;
            // A missing payload means another uploader already sent and deleted it, so the result
            // is false.
            if (lock == null || !payload.exists()) {
                return false;
            }
            try {
                byte[] bytes = Files.readAllBytes(payload.toPath());
                ConnectionSpec server = new ConnectionSpec(new URL(spec.server), false, spec.allowUntrusted, Collections.emptyMap());
                RequestResult<UploadResult> result = new DefaultBuildScanUploader(logger).upload(server, new URL(spec.uploadUrl), spec.uploadToken, spec.payloadSha512,
                    new HttpEntity() {
                        @Override
                        public int contentLength() {
                            return bytes.length;
                        }

                        @Override
                        public void writeTo(OutputStream out) throws IOException {
                            out.write(bytes);
                        }
                    });
                // There are two levels of failure: the request itself failed, or the request
                // succeeded but the server's upload result reports a failure.
                if (result.isFailure() || result.getValue().isFailure()) {
                    BackgroundUploadLog.logFailure(null, spec.globalFailureLog, "Upload to " + spec.uploadUrl + " failed: "
                        + (result.isFailure() ? result.getFailure() : result.getValue().getFailure()));
                    return false;
                }
                return true;
            } finally {
                // The payload is deleted even after a failed send, so it is not retried. The
                // failure survives only in the log.
                Files.deleteIfExists(payload.toPath());
            }
        } finally {
            if (locked) {
                Files.deleteIfExists(spec.upload.getLockFile().toPath());
            }
        }
    }

    private BackgroundUpload() {
    }
}
