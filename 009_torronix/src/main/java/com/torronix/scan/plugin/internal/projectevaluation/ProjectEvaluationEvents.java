/*
 * Public entry point that registers the project evaluation listeners by passing the sink,
 * operation registry and exception store straight to EvaluationOperationHooks.
 */
package com.torronix.scan.plugin.internal.projectevaluation;

import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.OperationRegistry;

public final class ProjectEvaluationEvents {

    public static void register(EventSink eventSink, OperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        EvaluationOperationHooks.register(eventSink, operations, exceptionDataStore);
    }

}
