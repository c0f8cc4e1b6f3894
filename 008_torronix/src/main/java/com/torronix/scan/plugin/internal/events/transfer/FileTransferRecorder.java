/*
 * Pairs start and finish calls by path, in one set for inputs and another for outputs. A
 * transfer's size reaches the accounting only when its finish matches an earlier start.
 */
package com.torronix.scan.plugin.internal.events.transfer;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * The file transfers of one test task: a transfer counts once it finished after it started; those
 * still open when the task completes are dropped.
 */
public final class FileTransferRecorder {

    private final TransferAccounting accounting;
    private final Set<Path> openInputs = new HashSet<>();
    private final Set<Path> openOutputs = new HashSet<>();

    public FileTransferRecorder(TransferAccounting accounting) {
        this.accounting = accounting;
    }

    public void inputTransferStarted(Path path, Timestamp timestamp) {
        openInputs.add(path);
    }

    public void inputTransferFinished(Path path, Timestamp timestamp, long size) {
        // remove returns false for a finish with no recorded start, or for a second finish of the
        // same path, so such a transfer is not counted. The path must be started again to count
        // again.
        if (openInputs.remove(path)) {
            accounting.transferred(true, size);
        }
    }

    public void outputTransferStarted(Path path, Timestamp timestamp, Long executorId) {
        openOutputs.add(path);
    }

    public void outputTransferFinished(Path path, Timestamp timestamp, long size, Long executorId) {
        if (openOutputs.remove(path)) {
            accounting.transferred(false, size);
        }
    }

    public void complete() {
        openInputs.clear();
        openOutputs.clear();
    }
}
