/*
 * One annotation processor run, holding two @HashId references, to the processor and to the task
 * it ran in, plus a duration. It does not implement EventData and is carried inside
 * AnnotationProcessorExecutionData_1_0.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "5.1")
@PluginVersion(since = "2.3")
public class AnnotationProcessorExecution_1_0 {

    public final long annotationProcessor;
    public final long task;
    /**
     * Stored as a raw long with no unit conversion or range check.
     */
    public final long duration;

    @JsonCreator
    public AnnotationProcessorExecution_1_0(
        @HashId long annotationProcessor,
        @HashId long task,
        long duration
    ) {
        this.annotationProcessor = annotationProcessor;
        this.task = task;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "AnnotationProcessorExecution_1_0{" +
            "annotationProcessor=" + annotationProcessor +
            ", task=" + task +
            ", duration=" + duration +
            '}';
    }

}
