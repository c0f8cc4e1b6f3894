package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.plugin.PluginReference;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DeprecationWarningEvent implements Reportable {

    public final long notice;
    public final Long stackTrace;
    public final String contextualAdvice;
    public final PluginReference owner;

    public DeprecationWarningEvent(long notice, Long stackTrace, String contextualAdvice, PluginReference owner) {
        this.notice = notice;
        this.stackTrace = stackTrace;
        this.contextualAdvice = contextualAdvice;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "DeprecationWarningEvent{" + "notice=" + notice + ", stackTrace=" + stackTrace + ", contextualAdvice=" + contextualAdvice + ", owner=" + owner + "}";
    }
}
