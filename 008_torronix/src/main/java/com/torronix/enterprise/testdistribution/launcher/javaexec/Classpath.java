/*
 * Holds classpath entries as an ordered list; the list passed to of is stored as is, so getEntries
 * returns that same list.
 */
package com.torronix.enterprise.testdistribution.launcher.javaexec;

import java.nio.file.Path;
import java.util.List;

/**
 * The entries of a classpath, in order.
 */
public final class Classpath {

    private final List<Path> entries;

    private Classpath(List<Path> entries) {
        this.entries = entries;
    }

    public static Classpath of(List<Path> entries) {
        return new Classpath(entries);
    }

    public List<Path> getEntries() {
        return entries;
    }

}
