/*
 * Maps root kinds to path strings. The map is kept as given, so which roots appear depends on the
 * caller.
 */
package com.torronix.scan.eventmodel.sbt.file;

import com.torronix.scan.model.Reportable;

import java.util.Map;

public final class SbtFileRefRoots_1_0 implements Reportable {

    public final Map<SbtFileRefRootType_1, String> roots;

    public SbtFileRefRoots_1_0(Map<SbtFileRefRootType_1, String> roots) {
        this.roots = roots;
    }
}
