package com.torronix.scan.bzl.file;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FileParts implements Reportable {

    public final long id;
    public final List<String> parts;

    public FileParts(long id, List<String> parts) {
        this.id = id;
        this.parts = parts;
    }

    @Override
    public String toString() {
        return "FileParts{" + "id=" + id + ", parts=" + parts + "}";
    }
}
