package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.bzl.file.FileBytes;
import com.torronix.scan.bzl.file.FileContent;
import com.torronix.scan.bzl.file.FilePath;
import com.torronix.scan.bzl.file.FileUri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The FileContent subtypes, in the order of their index on the wire.
 */
final class FileContentTypes {

    static final List<Class<? extends FileContent>> SUBCLASSES =
        Collections.unmodifiableList(Arrays.asList(FileBytes.class, FileUri.class, FilePath.class));

    private FileContentTypes() {
    }
}
