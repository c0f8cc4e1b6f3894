package com.torronix.scan.eventmodel.listener;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

/**
 * The plugin or script application that registered some user code, by the id of its started event.
 */
@PluginVersion(since = "1.16")
public class UserCodeApplicationRef_1_0 {

    public final long id;

    public final UserCodeApplicationRefType_1 type;

    @JsonCreator
    public UserCodeApplicationRef_1_0(long id, UserCodeApplicationRefType_1 type) {
        this.id = id;
        this.type = Preconditions.checkNotNull(type);
    }

    @Override
    public String toString() {
        return "UserCodeApplicationRef_1_0{" +
            "id=" + id +
            ", type=" + type +
            '}';
    }
}
