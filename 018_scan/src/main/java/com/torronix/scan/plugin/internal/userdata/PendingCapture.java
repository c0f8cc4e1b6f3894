/*
 * Records one rejected entry (its category, name and violations) for UserDataWarningReporter. It
 * also provides factories that build the sink chain: validation first, then either limiting and
 * publishing or a sink that discards everything.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.List;
import java.util.function.LongSupplier;

public final class PendingCapture {

    final int kind;
    final String name;
    final List<ViolationKind> violations;

    PendingCapture(int kind, String name, List<ViolationKind> violations) {
        this.kind = kind;
        this.name = name;
        this.violations = violations;
    }

    /**
     * Null and URL checks still throw here, but accepted data goes nowhere.
     */
    public static UserDataSink createNoOp() {
        return new ValidatingUserDataSink(new NoOpUserDataSink());
    }

    public static UserDataSink create(Worker worker, EventSink sink, LongSupplier clock, ViolationReporter reporter) {
        return new ValidatingUserDataSink(new LimitingUserDataSink(new PublishingUserDataSink(worker, sink, clock), reporter));
    }
}
