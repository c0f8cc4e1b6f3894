package com.torronix.scan.plugin.internal.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What a value puts in it, in order; two specs are equal when they hold equal parts.
 */
public final class DescriptorSpec {

    private final List<Object> parts = new ArrayList<>();

    public void put(Object part) {
        parts.add(part);
    }

    static DescriptorSpec of(Describable value) {
        DescriptorSpec spec = new DescriptorSpec();
        value.appendTo(spec);
        return spec;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DescriptorSpec && parts.equals(((DescriptorSpec) o).parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parts);
    }

    /**
     * A value known by its spec.
     */
    public interface Describable {
        void appendTo(DescriptorSpec spec);
    }
}
