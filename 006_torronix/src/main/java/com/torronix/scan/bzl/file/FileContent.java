package com.torronix.scan.bzl.file;

/**
 * Content of a Bazel file: its bytes, a URI or a path.
 */
public interface FileContent {
}
