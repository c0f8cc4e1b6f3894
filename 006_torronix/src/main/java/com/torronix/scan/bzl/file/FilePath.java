package com.torronix.scan.bzl.file;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FilePath implements Reportable, FileContent {

    public final String path;

    public FilePath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "FilePath{" + "path=" + path + "}";
    }
}
