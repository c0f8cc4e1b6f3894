package com.torronix.scan.model.event.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;
import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class AttributeResult implements Reportable {

    public final boolean failed;
    public final int root;
    public final List<Integer> components;
    public final List<Integer> attributes;
    public final Map<Integer, Map<Integer, Integer>> dependencyToFailures;

    public AttributeResult(boolean failed, int root, List<Integer> components, List<Integer> attributes, Map<Integer, Map<Integer, Integer>> dependencyToFailures) {
        this.failed = failed;
        this.root = root;
        this.components = components;
        this.attributes = attributes;
        this.dependencyToFailures = dependencyToFailures;
    }

    @Override
    public String toString() {
        return "AttributeResult{" + "failed=" + failed + ", root=" + root + ", components=" + components + ", attributes=" + attributes + ", dependencyToFailures=" + dependencyToFailures + "}";
    }
}
