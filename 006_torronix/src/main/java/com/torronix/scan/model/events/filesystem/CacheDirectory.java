/*
 * Immutable pair of an MvnFileRefRootType_1 root and a path string. StackFrame and FileTreeEvent
 * use it as their file reference.
 */
package com.torronix.scan.model.events.filesystem;

import com.torronix.scan.eventmodel.maven.fileref.MvnFileRefRootType_1;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class CacheDirectory implements Reportable {

    public final MvnFileRefRootType_1 root;
    public final String path;

    /**
     * Neither argument is checked for null.
     */
    public CacheDirectory(MvnFileRefRootType_1 root, String path) {
        this.root = root;
        this.path = path;
    }

    @Override
    public String toString() {
        return "CacheDirectory{" + "root=" + root + ", path=" + path + "}";
    }
}
