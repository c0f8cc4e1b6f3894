package com.torronix.scan.plugin.internal.logging;

import com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRefType_1;

/**
 * The owner of an operation's output, attached to the operation for the output capture to find.
 */
public final class OutputReferences {

    public static OutputOwnerRef_1_0 forOwner(OutputOwnerRefType_1 type, String id) {
        return new OutputOwnerRef_1_0(type, id);
    }

    private OutputReferences() {
    }
}
