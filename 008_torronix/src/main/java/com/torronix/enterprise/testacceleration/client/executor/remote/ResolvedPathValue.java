/*
 * An immutable value holding a classpath entry's path, the path it resolves to and a root flag,
 * made only through create. Equality, hash and text all cover the three fields.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import java.nio.file.Path;
import java.util.Objects;

/**
 * The value behind {@link ResolvedPaths.ResolvedPath}: a classpath entry, the root it is found under
 * (itself for a root) and whether it is a root.
 */
final class ResolvedPathValue implements ResolvedPaths.ResolvedPath {

    private final Path originalPath;
    private final Path resolvedPath;
    private final boolean root;

    private ResolvedPathValue(Path originalPath, Path resolvedPath, boolean root) {
        this.originalPath = originalPath;
        this.resolvedPath = resolvedPath;
        this.root = root;
    }

    static ResolvedPathValue create(Path originalPath, Path resolvedPath, boolean root) {
        return new ResolvedPathValue(originalPath, resolvedPath, root);
    }

    @Override
    public Path getOriginalPath() {
        return originalPath;
    }

    @Override
    public Path getResolvedPath() {
        return resolvedPath;
    }

    @Override
    public boolean isRoot() {
        return root;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null and any other implementation of ResolvedPath, even one
        // holding equal values.
        if (!(o instanceof ResolvedPathValue)) {
            return false;
        }
        ResolvedPathValue other = (ResolvedPathValue) o;
        // The root flag counts, so the same two paths as root and as non-root are not equal;
        // hashCode uses the same three fields, so equal values hash alike.
        return originalPath.equals(other.originalPath) && resolvedPath.equals(other.resolvedPath) && root == other.root;
    }

    @Override
    public int hashCode() {
        return Objects.hash(originalPath, resolvedPath, root);
    }

    @Override
    public String toString() {
        return "ResolvedPath{originalPath=" + originalPath + ", resolvedPath=" + resolvedPath + ", root=" + root + '}';
    }

}
