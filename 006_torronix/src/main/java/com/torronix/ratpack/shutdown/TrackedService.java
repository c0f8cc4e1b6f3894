package com.torronix.ratpack.shutdown;

import ratpack.service.Service;

/**
 * A Service that is stopped before the {@link ExecutionTracker}.
 */
public interface TrackedService extends Service {
}
