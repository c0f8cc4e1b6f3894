package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import org.gradle.api.tasks.testing.Test;

/**
 * Configures one Test task.
 */
interface TestTaskConfigurer {

    void configure(Test test);

    /**
     * Adds the extension to the task under its public type and returns the created instance.
     */
    static <P, I extends P> I createExtension(Test test, Class<P> publicType, String name, Class<I> implementationType, Object... parameters) {
        return implementationType.cast(test.getExtensions().create(publicType, name, implementationType, parameters));
    }
}
