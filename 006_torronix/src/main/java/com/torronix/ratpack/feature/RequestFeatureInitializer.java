/*
 * For each execution that carries a Request, adds a FeatureStateResolver that reads that request's
 * query parameters. Executions without a request get no resolver added.
 */
package com.torronix.ratpack.feature;

import javax.inject.Singleton;

import ratpack.exec.ExecInitializer;
import ratpack.exec.Execution;
import ratpack.http.Request;

@Singleton
final class RequestFeatureInitializer implements ExecInitializer {

    @Override
    public void init(Execution execution) {
        execution.maybeGet(Request.class).ifPresent(request -> {
            execution.add(FeatureStateResolver.class, new RequestFeatureStateResolver(request));
        });
    }
}
