package com.torronix.scan.plugin.internal.spec;

/**
 * A value that identifies itself by the parts it writes to a spec.
 */
public interface SpecContributor {

    void writeSpec(SpecBuilder spec);
}
