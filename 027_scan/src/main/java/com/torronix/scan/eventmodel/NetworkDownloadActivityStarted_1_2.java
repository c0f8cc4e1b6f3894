/*
 * Download start event that Jackson builds through its one constructor, keeping id, location and
 * download type in the 1_1 parent and adding the owner here.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.network.NetworkDownloadActivityOwnerRef_1_0;
import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;

/**
 * Adds to 1_1 the operation the download was made for.
 */
public class NetworkDownloadActivityStarted_1_2 extends NetworkDownloadActivityStarted_1_1 {

    @Nullable("when the download was made outside a task")
    public final NetworkDownloadActivityOwnerRef_1_0 owner;

    @JsonCreator
    public NetworkDownloadActivityStarted_1_2(long id, String location, NetworkDownloadType_1 downloadType, @Nullable NetworkDownloadActivityOwnerRef_1_0 owner) {
        // Arguments reach the parent in the same order they arrive here.
        super(id, location, downloadType);
        this.owner = owner;
    }

    @Override
    public String toString() {
        // The location is printed in single quotes, and a null owner prints as null.
        return "NetworkDownloadActivityStarted_1_2{id=" + id + ", location='" + location + "', downloadType=" + downloadType + ", owner=" + owner + "}";
    }
}
