/*
 * Sums samples over a sliding window using a ring of buckets, each one fidelity long. Each sample
 * goes into every bucket, rotation zeroes a bucket as the ring leaves it, and getSum reads the
 * current bucket, which holds all samples since its last zeroing.
 */
package com.torronix.ratpack.memmon;

import com.google.common.annotations.VisibleForTesting;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

final class RollingSumWindow {
	// the updater looks up the rotation flag field by its name "g"
	private static final AtomicIntegerFieldUpdater<RollingSumWindow> rotatingFlagUpdater =
		AtomicIntegerFieldUpdater.newUpdater(RollingSumWindow.class, "g");

	private final LongSupplier clock;
	private final long fidelityNanos;
	private final AtomicLong[] buckets;
	private int currentBucket;
	private volatile long lastRotateNanos;
	/**
	 * Holds 1 while a thread rotates, and must stay a volatile int for the field updater.
	 */
	private volatile int g;

	RollingSumWindow(Duration window, Duration fidelity) {
		this(System::nanoTime, window, fidelity);
	}

	@VisibleForTesting
	RollingSumWindow(LongSupplier clock, Duration window, Duration fidelity) {
		this.clock = clock;
		this.fidelityNanos = fidelity.toNanos();
		this.lastRotateNanos = clock.getAsLong();
		currentBucket = 0;

		// Duration.dividedBy(long) followed by toNanos gives the count: 300 s / 60,000,000,000 is
		// 5 ns, so a 5-minute window at 1-minute fidelity gets 5 buckets.
		int bufferLength = (int) window.dividedBy(fidelity.toNanos()).toNanos();
		buckets = new AtomicLong[bufferLength];
		for (int i = 0; i < bufferLength; i++) {
			buckets[i] = new AtomicLong();
		}
	}

	public void addSample(long sampleMillis) {
		rotate();
		for (AtomicLong bucket : buckets) {
			bucket.addAndGet(sampleMillis);
		}
	}

	public double getSum() {
		rotate();
		double sum;
		// the current bucket index is changed by rotations under this lock
		synchronized (this) {
			sum = buckets[currentBucket].get();
		}
		return sum;
	}

	private void rotate() {
		long timeSinceLastRotateNanos = clock.getAsLong() - lastRotateNanos;
		if (timeSinceLastRotateNanos < fidelityNanos) {
			return;
		}
		if (!rotatingFlagUpdater.compareAndSet(this, 0, 1)) {
			// some other thread is doing the rotation, bail
			return;
		}
		try {
			int iterations = 0;
			synchronized (this) {
				do {
					buckets[currentBucket].set(0);
					currentBucket++;
					if (currentBucket >= buckets.length) {
						currentBucket = 0;
					}
					timeSinceLastRotateNanos -= fidelityNanos;
					lastRotateNanos += fidelityNanos;
					if (timeSinceLastRotateNanos < fidelityNanos) {
						return;
					}
					iterations++;
				} while (iterations < buckets.length);
				// After a gap longer than the ring, every bucket is already zero, so the rest is
				// skipped in whole fidelity steps; with 1-minute fidelity, 5 buckets and a
				// 13-minute gap, the loop covers 5 minutes and this line adds the other 8.
				lastRotateNanos += timeSinceLastRotateNanos - timeSinceLastRotateNanos % fidelityNanos;
			}
		} finally {
			g = 0;
		}
	}

}
