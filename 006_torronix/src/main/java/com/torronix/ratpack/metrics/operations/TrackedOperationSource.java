package com.torronix.ratpack.metrics.operations;

import java.util.Collection;

/**
 * Reports which of its background operations are running, for the operation metrics.
 */
public interface TrackedOperationSource {

    Collection<TrackedBackgroundOperation> snapshot();
}
