package com.torronix.scan.plugin.internal.capture.output;

import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRefType_1;

/**
 * The owner the output of an operation, and of those run within it, is recorded under.
 */
public final class OutputOwners {

    /**
     * The owner ref the output capture finds on the operation. The output capture in the build
     * records the output of every owner, so an owner whose output is not to be recorded still gets
     * its ref.
     */
    public static OutputOwnerRef_1_0 create(boolean recordOutput, OutputOwnerRefType_1 type, String id) {
        return new OutputOwnerRef_1_0(type, id);
    }

    private OutputOwners() {
    }
}
