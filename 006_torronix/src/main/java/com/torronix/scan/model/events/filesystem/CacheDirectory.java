package com.torronix.scan.model.events.filesystem;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class CacheDirectory implements Reportable {

    public final FileRoot root;
    public final String path;

    public CacheDirectory(FileRoot root, String path) {
        this.root = root;
        this.path = path;
    }

    @Override
    public String toString() {
        return "CacheDirectory{" + "root=" + root + ", path=" + path + "}";
    }
}
