package com.torronix.scan.eventmodel.network;

/**
 * What a download was made for. Declaration order sets the ordinal the scan stores.
 */
public enum NetworkDownloadActivityOwnerRefType_1 {
    TASK,
    SNAPSHOTTING
}
