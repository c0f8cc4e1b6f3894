/*
 * Builds output model events from plain values and applies the filters shared by the current and
 * legacy serializers. A log message that is null or starts with the prefix in OutputEventConstants
 * produces null instead of an event. A header also produces null when it is null, starts with
 * "Transforming ", or comes from one of the listed task logger categories.
 */
package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.nullability.Nullable;
import com.torronix.scan.eventmodel.OutputLogEvent_1_1;
import com.torronix.scan.eventmodel.OutputLogEvent_1_2;
import com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.output.OutputEventCommon_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;

import java.util.Arrays;
import java.util.List;

final class OutputEventFactory {

    /**
     * Compared against the whole event category by exact string match, so a category must equal
     * one of these entries to be skipped.
     */
    private static final List<String> taskLoggerCategories = Arrays.asList(
        "class org.gradle.TaskExecutionLogger",
        "class org.gradle.internal.buildevents.TaskExecutionLogger"
    );

    private final ExceptionDataStore exceptionDataStore;

    OutputEventFactory(ExceptionDataStore exceptionDataStore) {
        this.exceptionDataStore = exceptionDataStore;
    }

    @Nullable
    OutputLogEvent_1_1 logEvent(
        @Nullable String message, @Nullable Throwable t,
        @Nullable OutputOwnerRef_1_0 outputOwnerRef,
        OutputEventCommon_1_0 common
    ) {
        if (message == null || message.startsWith(OutputEventConstants.TEAMCITY_PREFIX)) {
            return null;
        }
        // The throwable, possibly null, goes through exceptionDataStore.record, and the event
        // stores what that returns.
        return new OutputLogEvent_1_2(common, message, outputOwnerRef, exceptionDataStore.record(t));
    }

    OutputStyledTextEvent_1_1 styledTextEvent(
        @Nullable OutputOwnerRef_1_0 outputOwnerRef,
        OutputEventCommon_1_0 common, List<? extends OutputSpan_1_0> outputSpans
    ) {
        return new OutputStyledTextEvent_1_1(common, outputSpans, outputOwnerRef);
    }

    @Nullable
    OutputLogEvent_1_1 headerEvent(
        @Nullable String loggingHeader,
        @Nullable OutputOwnerRef_1_0 outputOwnerRef,
        OutputEventCommon_1_0 common
    ) {
        // Skip transform headers and headers from the task execution loggers

        if (loggingHeader == null
            || isTransformingHeader(loggingHeader)
            || taskLoggerCategories.contains(common.category)) {
            return null;
        }

        // Headers never carry an exception here, so the exception slot is null.
        return new OutputLogEvent_1_2(common, loggingHeader, outputOwnerRef, null);
    }

    static OutputEventCommon_1_0 commonEvent(String category, String logLevelName) {
        return new OutputEventCommon_1_0(category, logLevelName);
    }

    static OutputSpan_1_0 spanOf(String text, String styleName) {
        return new OutputSpan_1_0(text, styleName);
    }

    private static boolean isTransformingHeader(String loggingHeader) {
        // This is a case-sensitive prefix match that includes the trailing space, so a header of
        // just "Transforming" or one starting with "transforming " is kept.
        return loggingHeader.startsWith("Transforming ");
    }

}
