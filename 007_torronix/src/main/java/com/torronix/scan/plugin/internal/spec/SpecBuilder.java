package com.torronix.scan.plugin.internal.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts a SpecContributor writes, in order; two contributors with equal parts have
 * equal specs.
 */
public final class SpecBuilder {

    private final List<String> parts = new ArrayList<>();

    public void add(String part) {
        parts.add(part);
    }

    public static List<String> specOf(SpecContributor contributor) {
        SpecBuilder builder = new SpecBuilder();
        contributor.writeSpec(builder);
        return builder.parts;
    }
}
