/*
 * Sorts paths component by component and marks each one either as a root or as nested under the
 * latest root that contains it. A path lying inside another listed path therefore resolves to that
 * outer path. The returned stream is lazy, and its map step shares a holder for the current root,
 * so it must be consumed once, in order.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.mutable.MutableObject;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.stream.Stream;

import org.immutables.value.Value;

class ResolvedPaths {
    static Stream<ResolvedPath> resolveNestedPaths(Stream<Path> classpath) {
        MutableObject<Path> root = new MutableObject<>();
        return classpath
            .sorted(ResolvedPaths::compareByName)
            .map((Function<Path, ResolvedPath> & Serializable) path -> {
                // Sorting puts a parent right before its descendants. For example, /b, /a/b, /a
                // gives root /a, then /a/b nested and resolved to /a, then root /b.
                if (root.getValue() != null && (path.equals(root.getValue()) || path.startsWith(root.getValue()))) {
                    return ResolvedPath.ofNested(path, root.getValue());
                } else {
                    root.setValue(path);
                    return ResolvedPath.ofRoot(path);
                }
            });
    }

    private static int compareByName(Path a, Path b) {
        int c = String.valueOf(a.getRoot()).compareTo(String.valueOf(b.getRoot()));
        int n = Math.min(a.getNameCount(), b.getNameCount());
        for (int i = 0; c == 0 && i < n; i++) {
            c = a.getName(i).compareTo(b.getName(i));
        }
        // When the shared prefix ties, the shorter path comes first, so a parent sorts before its
        // children.
        return c != 0 ? c : Integer.compare(a.getNameCount(), b.getNameCount());
    }

    @Value.Immutable
    public interface ResolvedPath {
        static ResolvedPath ofRoot(Path originalPath) {
            return ResolvedPathValue.create(originalPath, originalPath, true);
        }

        static ResolvedPath ofNested(Path originalPath, Path resolvedPath) {
            return ResolvedPathValue.create(originalPath, resolvedPath, false);
        }

        Path getOriginalPath();

        Path getResolvedPath();

        boolean isRoot();
    }
}
