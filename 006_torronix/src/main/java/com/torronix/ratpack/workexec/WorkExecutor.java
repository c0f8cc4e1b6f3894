/*
 * Runs one input through asynchronous work and yields a Ratpack promise of the output, with an
 * optional per-call config.
 */
package com.torronix.ratpack.workexec;

import com.torronix.enterprise.value.ImmutableValue;

import ratpack.exec.Promise;

public interface WorkExecutor<I, O> extends AutoCloseable {

    Promise<O> execute(I input, WorkExecutionConfig config);

    default Promise<O> execute(I input) {
        return execute(input, ImmutableValue.defaultsOf(WorkExecutionConfig.class));
    }

    /**
     * Redeclared without a throws clause, so try-with-resources callers need not catch Exception.
     */
    @Override
    void close();
}
