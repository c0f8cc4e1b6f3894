/*
 * Holds one map from MvnFileRefRootType_1 keys to path strings, stored as the caller's own map
 * object with no copy.
 */
package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.eventmodel.maven.fileref.MvnFileRefRootType_1;

import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class RootPathsEvent implements Reportable {

    public final Map<MvnFileRefRootType_1, String> rootPaths;

    public RootPathsEvent(Map<MvnFileRefRootType_1, String> rootPaths) {
        this.rootPaths = rootPaths;
    }

    @Override
    public String toString() {
        // The key order in the output is whatever the given map's toString produces.
        return "RootPathsEvent{" + "rootPaths=" + rootPaths + "}";
    }
}
