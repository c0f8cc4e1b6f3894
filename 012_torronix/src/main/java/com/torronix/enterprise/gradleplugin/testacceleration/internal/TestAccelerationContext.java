/*
 * Holds one client and one progress-logger adapter, fixed when create builds it, for the test
 * tasks to read back. Nothing here opens or closes either of them.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;

/**
 * What the test tasks of a build share: the client and the progress loggers.
 */
public final class TestAccelerationContext {

    private final TestAccelerationClient client;
    private final ProgressLoggerAdapter progressLogger;

    private TestAccelerationContext(TestAccelerationClient client, ProgressLoggerAdapter progressLogger) {
        this.client = client;
        this.progressLogger = progressLogger;
    }

    /**
     * The private constructor makes this factory the only way to build an instance.
     */
    public static TestAccelerationContext create(TestAccelerationClient client, ProgressLoggerAdapter progressLogger) {
        return new TestAccelerationContext(client, progressLogger);
    }

    public TestAccelerationClient client() {
        return client;
    }

    public ProgressLoggerAdapter progressLogger() {
        return progressLogger;
    }
}
