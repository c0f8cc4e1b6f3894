/*
 * Asynchronous work step: turns an input and a cancellation token into a promised output, possibly
 * throwing.
 */
package com.torronix.ratpack.workexec;

import com.torronix.ratpack.concurrency.CancellationToken;

import ratpack.exec.Promise;

public interface WorkFunction<I, O> {

    Promise<O> apply(I input, CancellationToken cancellationToken) throws Exception;
}
