package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LongIdComponent implements Reportable {

    public final long identity;
    public final Integer selectionReason;
    public final List<Long> dependencies;

    public LongIdComponent(long identity, Integer selectionReason, List<Long> dependencies) {
        this.identity = identity;
        this.selectionReason = selectionReason;
        this.dependencies = dependencies;
    }

    @Override
    public String toString() {
        return "LongIdComponent{" + "identity=" + identity + ", selectionReason=" + selectionReason + ", dependencies=" + dependencies + "}";
    }
}
