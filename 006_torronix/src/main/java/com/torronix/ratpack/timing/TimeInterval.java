/*
 * Models a closed span between two instants, with value equality, and totals the time covered by a
 * set of spans. The factories `ofPair`, `ofMillis` and `withEnd` go through `of`, which checks
 * that start is not after end. `ofDuration` and `span` call the constructor directly.
 * `totalDuration` sorts intervals by start and merges overlapping ones, so shared time is counted
 * once.
 */
package com.torronix.ratpack.timing;

import com.google.common.collect.Ordering;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.util.time.Instants;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import ratpack.func.Pair;

/**
 * An interval of time.
 */
public final class TimeInterval {

    /**
     * Orders intervals by start instant only; intervals with equal starts compare as equal, which
     * is all the merge in totalDuration needs.
     */
    private final static Ordering<TimeInterval> BY_START = Ordering.natural().onResultOf(value -> value.start);

    public final Instant start;
    public final Instant end;

    private TimeInterval(Instant from, Instant to) {
        this.start = from;
        this.end = to;
    }

    public static TimeInterval ofDuration(Instant from, Duration duration) {
        // The end is start plus the duration, so 10:00 with PT30M gives 10:00 to 10:30.
        return new TimeInterval(from, from.plus(duration));
    }

    public static TimeInterval of(Instant from, Instant to) {
        // Equal instants are allowed, giving a zero-length interval; a start after the end is
        // rejected.
        Preconditions2.checkArgument(from.compareTo(to) <= 0, () -> from + ", " + to);
        return new TimeInterval(from, to);
    }

    public static TimeInterval ofPair(Pair<Instant, Instant> interval) {
        return of(interval.left, interval.right);
    }

    public static TimeInterval ofMillis(long fromMillis, long toMillis) {
        return of(Instant.ofEpochMilli(fromMillis), Instant.ofEpochMilli(toMillis));
    }

    public TimeInterval withEnd(Instant newTo) {
        return of(this.start, newTo);
    }

    /**
     * Returns the duration of this interval
     *
     * @return the duration of this interval
     */
    public Duration duration() {
        return Duration.between(start, end);
    }

    public boolean hasEnded(Clock clock) {
        // The check is strictly after, so at exactly the end instant the interval has not yet
        // ended.
        return isAfterEnd(clock.instant());
    }

    private boolean isAfterEnd(Instant instant) {
        return instant.isAfter(end);
    }

    public TimeInterval span(TimeInterval interval) {
        // Covers both intervals and any gap between them; for 0–10 and 20–25 it returns 0–25.
        return new TimeInterval(Instants.min(start, interval.start), Instants.max(end, interval.end));
    }

    public static Duration totalDuration(Iterable<TimeInterval> intervals) {
        Duration duration = Duration.ZERO;

        TimeInterval merging = null;
        for (TimeInterval next : BY_START.sortedCopy(intervals)) {
            if (merging == null) {
                merging = next;
            }
            else if (next.start.isAfter(merging.end)) {
                // A gap before next closes the current merged run. A start equal to the run's end
                // is not after it, so touching intervals merge. Example: 0–10, 5–15 and 20–25
                // merge to 0–15, adding 15, then 20–25 adds 5, for 20 in total.
                duration = duration.plus(merging.duration());
                merging = next;
            }
            else {
                merging = merging.span(next);
            }
        }

        if (merging != null) {
            // Adds the last open run; with no intervals, merging stays null and ZERO is returned.
            duration = duration.plus(merging.duration());
        }

        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimeInterval interval = (TimeInterval) o;
        return start.equals(interval.start) &&
            end.equals(interval.end);
    }

    @Override
    public int hashCode() {
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Interval{" +
            "from=" + start +
            ", to=" + end +
            '}';
    }
}
