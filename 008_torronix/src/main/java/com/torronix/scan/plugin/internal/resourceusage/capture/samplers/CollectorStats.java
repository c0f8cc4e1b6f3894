/*
 * Holds sampling statistics for the report. The duration variant keeps a count, a sum and a
 * maximum under one lock, so a reader sees values that agree with each other.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture.samplers;

/**
 * How sampling went, for the capturing-stats report (its text).
 */
public interface CollectorStats {

    /**
     * The durations of one collector's samples, in milliseconds.
     */
    final class DurationStats implements CollectorStats {
        private final String name;
        private long count;
        private long total;
        private long max;

        public DurationStats(String name) {
            this.name = name;
        }

        public synchronized void record(long durationMillis) {
            count++;
            total += durationMillis;
            max = Math.max(max, durationMillis);
        }

        public String name() {
            return name;
        }

        public synchronized long max() {
            return max;
        }

        public synchronized int average() {
            // Integer division truncates: durations of 3 and 4 ms give 7/2 = 3. With no samples it
            // returns 0 instead of dividing by zero.
            return count == 0 ? 0 : (int) (total / count);
        }

        @Override
        public synchronized String toString() {
            return name + ": count " + count + ", max " + max + "ms, avg " + average() + "ms";
        }
    }
}
