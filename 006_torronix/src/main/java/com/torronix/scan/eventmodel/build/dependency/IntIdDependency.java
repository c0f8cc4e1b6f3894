package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class IntIdDependency implements Reportable {

    public final Integer requested;
    public final Integer to;
    public final Integer attempted;
    public final List<Integer> attemptedReasons;
    public final List<Integer> attributes;
    public final List<Integer> capabilities;
    public final boolean constraint;

    public IntIdDependency(Integer requested, Integer to, Integer attempted, List<Integer> attemptedReasons, List<Integer> attributes, List<Integer> capabilities, boolean constraint) {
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
        return "IntIdDependency{" + "requested=" + requested + ", to=" + to + ", attempted=" + attempted + ", attemptedReasons=" + attemptedReasons + ", attributes=" + attributes + ", capabilities=" + capabilities + ", constraint=" + constraint + "}";
    }
}
