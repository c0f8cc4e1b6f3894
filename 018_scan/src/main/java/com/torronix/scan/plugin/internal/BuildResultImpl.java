/*
 * Immutable BuildResult carrying only a failure, which may be null and is returned exactly as
 * given.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.BuildResult;

public final class BuildResultImpl implements BuildResult {

  private final Throwable failure;

  public BuildResultImpl(Throwable failure) {
    this.failure = failure;
  }

  @Override
  public Throwable getFailure() {
    return failure;
  }

}
