package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LongIdDependency implements Reportable {

    public final Long requested;
    public final Long to;
    public final Long attempted;
    public final List<Long> attemptedReasons;
    public final List<Long> attributes;
    public final List<Long> capabilities;
    public final boolean constraint;

    public LongIdDependency(Long requested, Long to, Long attempted, List<Long> attemptedReasons, List<Long> attributes, List<Long> capabilities, boolean constraint) {
        this.requested = requested;
        this.to = to;
        this.attempted = attempted;
        this.attemptedReasons = attemptedReasons;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.constraint = constraint;
    }

    @Override
    public String toString() {
        return "LongIdDependency{" + "requested=" + requested + ", to=" + to + ", attempted=" + attempted + ", attemptedReasons=" + attemptedReasons + ", attributes=" + attributes + ", capabilities=" + capabilities + ", constraint=" + constraint + "}";
    }
}
