/*
 * Immutable pair of a list of pattern strings and a list of long target ids; the constructor keeps
 * the caller's list objects, so later changes to them show here and in toString.
 */
package com.torronix.scan.bzl.commandline;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BzlTargetPatterns implements Reportable {

    public final List<String> patterns;
    public final List<Long> targets;

    public BzlTargetPatterns(List<String> patterns, List<Long> targets) {
        this.patterns = patterns;
        this.targets = targets;
    }

    @Override
    public String toString() {
        return "BzlTargetPatterns{" + "patterns=" + patterns + ", targets=" + targets + "}";
    }
}
