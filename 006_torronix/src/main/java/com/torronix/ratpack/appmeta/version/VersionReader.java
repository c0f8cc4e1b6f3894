package com.torronix.ratpack.appmeta.version;

import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads the application version from "version.txt" in the base dir.
 */
public final class VersionReader {

    static final String FILE_NAME = "version.txt";

    private VersionReader() {
    }

    /**
     * The trimmed file content, or null when the file is missing or blank.
     */
    @Nullable
    public static String read(Path baseDir) {
        Path file = baseDir.resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            String version = Files.readString(file, StandardCharsets.UTF_8).trim();
            return version.isEmpty() ? null : version;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
