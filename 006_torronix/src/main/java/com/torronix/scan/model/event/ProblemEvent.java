package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.plugin.PluginReference;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProblemEvent implements Reportable {

    public final long notice;
    public final List<Long> stackTraceFragments;
    public final String contextualAdvice;
    public final PluginReference owner;

    public ProblemEvent(long notice, List<Long> stackTraceFragments, String contextualAdvice, PluginReference owner) {
        this.notice = notice;
        this.stackTraceFragments = stackTraceFragments;
        this.contextualAdvice = contextualAdvice;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "ProblemEvent{" + "notice=" + notice + ", stackTraceFragments=" + stackTraceFragments + ", contextualAdvice=" + contextualAdvice + ", owner=" + owner + "}";
    }
}
