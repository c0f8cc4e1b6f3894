package com.torronix.ratpack.cache;

import com.github.benmanes.caffeine.cache.Ticker;

import java.time.Clock;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * A {@link Ticker} reporting time using given {@link Clock},
 * instead of {@link System#nanoTime()}.
 */
public final class ClockTicker implements Ticker {

  private final Clock clock;

  public ClockTicker(Clock clock) {
    this.clock = clock;
  }

  @Override
  public long read() {
    // Nanoseconds since the epoch, which fit in a long for about 292 years after it. Precision is
    // limited to what the clock provides.
    return ChronoUnit.NANOS.between(Instant.EPOCH, clock.instant());
  }
}
