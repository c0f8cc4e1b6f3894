package com.torronix.enterprise.gradleplugin.testretry;

import org.gradle.api.provider.Property;

/**
 * The "retry" extension of a Test task: {@code test { retry { maxRetries = 2 } } }.
 */
public interface TestRetryExtension {

    Property<Integer> getMaxRetries();

    Property<Integer> getMaxFailures();

    Property<Boolean> getFailOnPassedAfterRetry();
}
