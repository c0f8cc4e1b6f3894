/*
 * Converts the logging progress details from org.gradle.internal.operations.logging, used by newer
 * Gradle versions, into output model events. It takes the message, header, category, level name
 * and spans from each detail and passes them to an OutputEventFactory. It matches
 * LegacyOutputEventSerializer except for the detail classes and reading the level through
 * getLevel.
 */
package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.nullability.Nullable;
import com.torronix.scan.eventmodel.OutputLogEvent_1_1;
import com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;
import com.torronix.scan.eventmodel.output.OutputSpan_1_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.gradle.internal.operations.logging.LogEventBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.StyledTextBuildOperationProgressDetails;

final class OutputEventSerializer {

    private final OutputEventFactory eventFactory;

    OutputEventSerializer(ExceptionDataStore exceptionDataStore) {
        // The factory belongs to this serializer alone; OutputEvents creates one serializer for
        // all its handlers.
        eventFactory = new OutputEventFactory(exceptionDataStore);
    }

    /**
     * Returns null when the factory drops the message, meaning a null message or one starting with
     * the prefix from OutputEventConstants.
     */
    @Nullable
    OutputLogEvent_1_1 logEvent(LogEventBuildOperationProgressDetails outputEvent, @Nullable OutputOwnerRef_1_0 outputOwnerRef) {
        return eventFactory.logEvent(
            outputEvent.getMessage(), outputEvent.getThrowable(),
            outputOwnerRef, OutputEventFactory.commonEvent(outputEvent.getCategory(), outputEvent.getLevel().name())
        );
    }

    OutputStyledTextEvent_1_1 styledTextEvent(StyledTextBuildOperationProgressDetails outputDetails, @Nullable OutputOwnerRef_1_0 outputOwnerRef) {
        return eventFactory.styledTextEvent(
            outputOwnerRef,
            OutputEventFactory.commonEvent(outputDetails.getCategory(), outputDetails.getLevel().name()),
            spans(outputDetails)
        );
    }

    /**
     * Null results come from the factory's header filters; the level name is the name of the
     * detail's level enum constant.
     */
    @Nullable
    OutputLogEvent_1_1 headerEvent(
        ProgressStartBuildOperationProgressDetails loggingDetails,
        @Nullable OutputOwnerRef_1_0 outputOwnerRef
    ) {
        return eventFactory.headerEvent(
            loggingDetails.getLoggingHeader(), outputOwnerRef,
            OutputEventFactory.commonEvent(loggingDetails.getCategory(), loggingDetails.getLevel().name())
        );
    }

    /**
     * A null span list maps to an empty list. Size one gives an immutable singleton list. Every
     * other size uses the default branch, so zero spans give an empty ArrayList and two spans give
     * a two-element ArrayList in source order.
     */
    private static List<? extends OutputSpan_1_0> spans(StyledTextBuildOperationProgressDetails styledOutputDetails) {
        List<? extends StyledTextBuildOperationProgressDetails.Span> spans = styledOutputDetails.getSpans();
        if (spans == null) {
            return Collections.emptyList();
        }
        int size = spans.size();
        switch (size) {
            default:
                List<OutputSpan_1_0> results = new ArrayList<>(spans.size());
                for (StyledTextBuildOperationProgressDetails.Span span : spans) {
                    results.add(OutputEventFactory.spanOf(span.getText(), span.getStyleName()));
                }
                return results;

            case 1:
                StyledTextBuildOperationProgressDetails.Span span = spans.get(0);
                return Collections.singletonList(OutputEventFactory.spanOf(span.getText(), span.getStyleName()));
        }
    }

}
