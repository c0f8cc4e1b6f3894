/*
 * Creates named executors, each wrapping a work function under a given executor config.
 */
package com.torronix.ratpack.workexec;

import com.torronix.enterprise.value.ImmutableValue;

public interface WorkExecutorRegistry {

    <I, O> WorkExecutor<I, O> createExecutor(String name, WorkExecutorConfig config, WorkFunction<I, O> workFunction);

    /**
     * Delegates to the three-argument form, passing the config from ImmutableValue.defaultsOf with
     * name and function unchanged.
     */
    default <I, O> WorkExecutor<I, O> createExecutor(String name, WorkFunction<I, O> workFunction) {
        return createExecutor(name, ImmutableValue.defaultsOf(WorkExecutorConfig.class), workFunction);
    }
}
