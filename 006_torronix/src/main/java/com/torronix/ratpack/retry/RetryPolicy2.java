package com.torronix.ratpack.retry;

import com.google.common.base.Preconditions;
import com.torronix.enterprise.value.HeaderFlags;
import com.torronix.enterprise.value.ValueObject;
import com.torronix.enterprise.value.ValueStyle;

import java.time.Duration;
import java.util.Optional;

/**
 * Describes a retry config. The {@link #delayForRetry(int)} method can be used to determine the
 * delay before each retry. After the maximum number of retries, the method call will start
 * returning {@link java.util.Optional#empty()}.
 */
@ValueStyle
public interface RetryPolicy2 extends ValueObject<RetryPolicy2, RetryConfig, RetryConfig.Builder> {
  default Duration getInitialDelay() {
    return Duration.ofMillis(250);
  }

  default int getDelayFactor() {
    return 5;
  }

  default int getMaxRetries() {
    return 4;
  }

  interface RetryPolicyTag extends HeaderFlags<RetryPolicy2, RetryConfig.Builder> {}

  default Optional<Duration> delayForRetry(int retryNumber) {
    // Retry numbers start at 1; zero or a negative number throws IllegalArgumentException.
    Preconditions.checkArgument(retryNumber >= 1);
    // Past maxRetries the result is empty, so a maxRetries of zero or less never yields a delay.
    if (retryNumber > getMaxRetries()) {
      return Optional.empty();
    }
    // Delays grow by delayFactor per retry. With the defaults, retries 1 to 4 wait 250, 1250, 6250
    // and 31250 ms.
    long delay = (long) (getInitialDelay().toMillis() * Math.pow(getDelayFactor(), retryNumber - 1));
    return Optional.of(Duration.ofMillis(delay));
  }
}
