/*
 * Event data wrapping the list of annotation processor executions, each an
 * AnnotationProcessorExecution_1_0 entry. The validated list is stored as the single public field
 * and printed by toString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "5.1")
@PluginVersion(since = "2.3")
public class AnnotationProcessorExecutionData_1_0 implements EventData {

    public final List<AnnotationProcessorExecution_1_0> executions;

    @JsonCreator
    public AnnotationProcessorExecutionData_1_0(List<AnnotationProcessorExecution_1_0> executions) {
        // checkNotNull runs on the list itself first, then checkNonNullValues on its elements; the
        // value returned by the outer call is what gets stored.
        this.executions = checkNonNullValues(checkNotNull(executions));
    }

    @Override
    public String toString() {
        return "AnnotationProcessorExecutionData_1_0{" +
            "executions=" + executions +
            '}';
    }

}
