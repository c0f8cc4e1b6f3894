package com.torronix.scan.eventmodel.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

/**
 * The owner of an output event: its kind and the id of the task or step.
 */
@PluginVersion(since = "1.13")
public class OutputOwnerRef_1_0 {

    public final OutputOwnerRefType_1 type;

    public final String id;

    @JsonCreator
    public OutputOwnerRef_1_0(OutputOwnerRefType_1 type, String id) {
        this.type = Preconditions.checkNotNull(type);
        this.id = Preconditions.checkNotNull(id);
    }

    @Override
    public String toString() {
        return "OutputOwnerRef_1_0{" +
            "type=" + type +
            ", id='" + id + '\'' +
            '}';
    }
}
