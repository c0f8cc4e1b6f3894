package com.torronix.scan.bzl.file;

import com.torronix.scan.model.Reportable;

import java.util.Arrays;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FileBytes implements Reportable, FileContent {

    public final byte[] bytes;

    public FileBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return "FileBytes{" + "bytes=" + Arrays.toString(bytes) + "}";
    }
}
