/*
 * Keeps saved event streams as files in one directory, each named from a caller-supplied timestamp
 * plus a random UUID with a .scan suffix. Each save writes the stream and then prunes the
 * directory, deleting every matching file that ranks older than the new one. Load scans the same
 * directory and opens the newest file. Age ranking comes from TimestampedFile, and only names that
 * match FILE_NAME_PATTERN with a timestamp that fits in a long take part, so other files are never
 * deleted or loaded.
 */
package com.torronix.scan.plugin.internal.events.store;

import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.event.FileEventStream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileEventStore implements EventStore {

    /**
     * Group 1 captures the leading digits, e.g. "1700-abc.scan" yields 1700.
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("^(\\d+)-.+\\.scan$");

    private final File directory;

    public FileEventStore(File directory) {
        // mkdirs returns false when the directory already exists, so the isDirectory check lets an
        // existing directory pass.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IllegalStateException("Could not create persistent store directory: " + directory.getAbsolutePath());
        }
        this.directory = directory;
    }

    @Override
    public void save(long timestamp, EventStream eventStream) {
        String fileName = timestamp + "-" + UUID.randomUUID().toString() + ".scan";
        File destination = new File(directory, fileName);
        if (destination.exists()) {
            throw new IllegalStateException("Event stream file already exists: " + destination.getAbsolutePath());
        }
        BuildScanUtils.writeToFile(eventStream, destination);
        // Runs after the write, so the new file is itself listed and kept, because it compares as
        // 0 against itself.
        removeOlderThan(new TimestampedFile(destination, timestamp));
    }

    private void removeOlderThan(TimestampedFile current) {
        for (TimestampedFile other : listTimestampedFiles(directory)) {
            if (other.compareByAge(current) < 0) {
                other.file.delete();
            }
        }
    }

    @Override
    public EventStream load() {
        TimestampedFile newest = null;

        for (TimestampedFile current : listTimestampedFiles(directory)) {
            if (newest == null || newest.compareByAge(current) < 0) {
                newest = current;
            }
        }

        if (newest == null) {
            // No matching file in the directory means there is nothing to load.
            return null;
        } else {
            return new FileEventStream(newest.file);
        }
    }

    private static List<TimestampedFile> listTimestampedFiles(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return Collections.emptyList();
        } else {
            List<TimestampedFile> result = new ArrayList<TimestampedFile>(files.length);
            for (File file : files) {
                Matcher matcher = FILE_NAME_PATTERN.matcher(file.getName());
                if (matcher.matches()) {
                    try {
                        // Digits too long for a long throw here, so that name is skipped.
                        long timestamp = Long.valueOf(matcher.group(1));
                        result.add(new TimestampedFile(file, timestamp));
                    } catch (NumberFormatException e) {
                        // ignore invalid file names
                    }
                }
            }
            return result;
        }

    }

}
