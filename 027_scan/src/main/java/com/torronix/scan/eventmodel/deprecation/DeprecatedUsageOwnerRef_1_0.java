/*
 * Names the owner of a deprecated usage by type and id, and passes both through
 * Preconditions.checkNotNull before storing them. It defines only toString, so equals and hashCode
 * stay those of Object and compare by reference.
 */
package com.torronix.scan.eventmodel.deprecation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

/**
 * The plugin a deprecated usage is attributed to.
 */
@PluginVersion(since = "2.2")
public class DeprecatedUsageOwnerRef_1_0 {

    public final DeprecatedUsageOwnerRefType_1 type;

    public final String id;

    @JsonCreator
    public DeprecatedUsageOwnerRef_1_0(DeprecatedUsageOwnerRefType_1 type, String id) {
        this.type = Preconditions.checkNotNull(type);
        this.id = Preconditions.checkNotNull(id);
    }

    @Override
    public String toString() {
        return "DeprecatedUsageOwnerRef_1_0{" +
            "type=" + type +
            ", id='" + id + '\'' +
            '}';
    }
}
