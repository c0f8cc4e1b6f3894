package com.torronix.scan.plugin.internal.spec;

import com.torronix.scan.plugin.internal.store.DescriptorSpec;

/**
 * Writes a SpecContributor's parts, in order, into its DescriptorSpec.
 */
public final class SpecBuilder {

    private final DescriptorSpec spec;

    SpecBuilder(DescriptorSpec spec) {
        this.spec = spec;
    }

    public void add(String part) {
        spec.put(part);
    }
}
