package com.torronix.enterprise.gradleplugin.testacceleration.internal.retry;

import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * Sets up test retry on a Test task through its "retry" extension.
 */
interface TestRetryConfigurer {

    void configure(Test testTask, Provider<Boolean> isTestAccelerationEnabled);
}
