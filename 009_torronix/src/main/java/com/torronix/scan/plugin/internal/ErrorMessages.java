package com.torronix.scan.plugin.internal;

import java.io.File;

public final class ErrorMessages {

    /**
     * The file at the path, as Gradle and URLs give it.
     */
    public static File toFile(String path) {
        return new File(path);
    }

    public static String format(String... lines) {
        return Exceptions.multilineMessage(lines);
    }

    private ErrorMessages() {
    }
}
