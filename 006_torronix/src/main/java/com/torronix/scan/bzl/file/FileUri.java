package com.torronix.scan.bzl.file;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FileUri implements Reportable, FileContent {

    public final String uri;

    public FileUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "FileUri{" + "uri=" + uri + "}";
    }
}
