/*
 * Pairs a file with the timestamp parsed from its name and orders files by age, for pruning and
 * for picking the newest.
 */
package com.torronix.scan.plugin.internal.events.store;

import java.io.File;

public final class TimestampedFile implements Comparable {

    final File file;
    private long timestamp;

    TimestampedFile(File file, long timestamp) {
        this.file = file;
        this.timestamp = timestamp;
    }

    /**
     * Negative if this file is older than the other, positive if it is newer.
     */
    public int compareByAge(TimestampedFile other) {
        // The same file always compares as 0, so a file is never ranked older than itself.
        if(this.file.equals(other.file)) {
            return 0;
        }

        if(this.timestamp < other.timestamp) {
            return -1;
        } else if(this.timestamp == other.timestamp) {
            // Equal timestamps fall back to modification time and then to name; e.g. two files
            // stamped 5 with the same modification time order "5-a.scan" before "5-b.scan".
            if(file.lastModified() < other.file.lastModified()) {
                return -1;
            } else if(file.lastModified() == other.file.lastModified()) {
                return file.getName().compareTo(other.file.getName());
            } else { // file.lastModified() > other.file.lastModified()
                return 1;
            }
        } else { // timestamp > other.timestamp
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        TimestampedFile that = (TimestampedFile) o;

        return this.timestamp == that.timestamp && file.equals(that.file);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves.
        return 31 * file.hashCode() + (int) (timestamp ^ (timestamp >>> 32));
    }

    @Override
    public String toString() {
        return "TimestampedFile{" +
                "file=" + file +
                ", timestamp=" + timestamp +
                '}';
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a TimestampedFile.
        return this.compareByAge((TimestampedFile) o);
    }
}
