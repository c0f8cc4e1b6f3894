/*
 * Provides the shared final step for both output event registrars. It finds the OutputOwnerRef_1_0
 * in the operation context, which may be null, and passes it to the caller's builder function. It
 * then hands the result, which may also be null for log events, to the sink's sendIfPresent.
 */
package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.scan.eventmodel.OutputLogEvent_1_1;
import com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.listener.OutputOperationContext;

import java.util.function.Function;

final class OutputEventPublisher {

    static void publishStyledText(
        EventSink eventSink, OutputOperationContext ctx,
        Timestamp timestamp, Function<OutputOwnerRef_1_0, OutputStyledTextEvent_1_1> styledTextEventSupplier) {

        // publishLog below uses the same lookup-then-build order; only the event type differs.
        OutputOwnerRef_1_0 owner = ctx.find(OutputOwnerRef_1_0.class);
        eventSink.sendIfPresent(timestamp, styledTextEventSupplier.apply(owner));
    }

    static void publishLog(
        EventSink eventSink, OutputOperationContext ctx,
        Timestamp timestamp, Function<OutputOwnerRef_1_0, OutputLogEvent_1_1> logEventSupplier) {

        OutputOwnerRef_1_0 owner = ctx.find(OutputOwnerRef_1_0.class);
        eventSink.sendIfPresent(timestamp, logEventSupplier.apply(owner));
    }

    private OutputEventPublisher() {
    }
}
