/*
 * Identifies one buildSrc build by its build path together with the operation it runs in. Two
 * builds with the same path under different parent operations therefore stay apart when used as
 * keys.
 */
package com.torronix.scan.plugin.internal.events.buildsrc;

import java.util.Objects;

/**
 * A buildSrc build: its build's path and the operation it runs in.
 */
final class BuildSrcCacheKey {

    private final String buildPath;
    private final Object parentId;

    BuildSrcCacheKey(String buildPath, Object parentId) {
        this.buildPath = buildPath;
        this.parentId = parentId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BuildSrcCacheKey)) {
            return false;
        }
        BuildSrcCacheKey that = (BuildSrcCacheKey) o;
        // Either field may be null; Objects.equals counts two nulls as equal, and Objects.hash
        // accepts them too.
        return Objects.equals(buildPath, that.buildPath) && Objects.equals(parentId, that.parentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildPath, parentId);
    }

    @Override
    public String toString() {
        return "buildSrc build " + buildPath + " in operation " + parentId;
    }
}
