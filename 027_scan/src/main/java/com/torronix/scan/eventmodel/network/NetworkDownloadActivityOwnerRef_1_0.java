package com.torronix.scan.eventmodel.network;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The operation a download was made for: its kind and its id, as text.
 */
public class NetworkDownloadActivityOwnerRef_1_0 {

    public final NetworkDownloadActivityOwnerRefType_1 type;
    public final String id;

    @JsonCreator
    public NetworkDownloadActivityOwnerRef_1_0(NetworkDownloadActivityOwnerRefType_1 type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "NetworkDownloadActivityOwnerRef_1_0{type=" + type + ", id='" + id + "'}";
    }
}
