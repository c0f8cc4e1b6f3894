package com.torronix.scan.plugin.internal.spec;

import com.torronix.scan.plugin.internal.store.DescriptorSpec;

/**
 * A value that identifies itself by the parts it writes to a spec.
 */
public interface SpecContributor extends DescriptorSpec.Describable {

    void writeSpec(SpecBuilder spec);

    @Override
    default void appendTo(DescriptorSpec spec) {
        writeSpec(new SpecBuilder(spec));
    }
}
