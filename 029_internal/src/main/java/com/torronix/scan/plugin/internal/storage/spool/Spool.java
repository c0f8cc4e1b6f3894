package com.torronix.scan.plugin.internal.storage.spool;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A spooled scan file, as a publish controller sends it.
 */
public final class Spool {

    public final File file;

    private Spool(File file) {
        this.file = file;
    }

    public static Spool open(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return new Spool(file);
    }
}
