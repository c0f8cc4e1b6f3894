/*
 * Runs an action while holding an exclusive lock on a file, so processes that use this helper on
 * the same file never run the action at the same time. The lock is only tried, never waited for.
 * The outcome is wrapped in Optional so callers can tell a skipped action from one that ran.
 */
package com.torronix.scan.plugin.internal.publish;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Optional;

public final class FileLocks {

    // Returns empty when the lock is held elsewhere or the file cannot be opened
    public static <O> Optional<O> withFileLock(File file, ChannelAction<FileChannel, O> action) throws IOException {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
            try (FileChannel fileChannel = randomAccessFile.getChannel()) {
                // tryLock returns null at once when another process holds the lock, instead of
                // blocking.
                FileLock fileLock = fileChannel.tryLock();
                if (fileLock == null) {
                    return Optional.empty();
                }
                try {
                    return Optional.of(action.execute(fileChannel));
                } finally {
                    // The lock is released even when the action throws, and the action's
                    // IOException then propagates to the caller.
                    fileLock.release();
                }
            }
        } catch (FileNotFoundException e) {
            return Optional.empty();
        }
    }

    public interface ChannelAction<I, O> {
        O execute(I input) throws IOException;
    }
}
