/*
 * Turns files into a cached tree of nodes, where each normalized absolute path maps to one node
 * and a node links to its parent's node. Configured root paths are seeded as root nodes, so
 * building a node for a path climbs parent by parent until it meets a seeded root or the
 * filesystem root. File names are interned so repeated names share one string. The nested builder
 * collects root paths sorted longest first and hands them to a subclass's create.
 */
package com.torronix.scan.plugin.internal.fileref;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import static java.util.Collections.unmodifiableMap;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toMap;

/**
 * R is the root type and M is what the factory builds from a root type and a name.
 */
public abstract class FileRefCache<R extends Enum<R>, M> {
    private final Map<R, Path> rootPaths;
    private final Map<String, String> internedNames = new HashMap<>();
    private final Map<Path, FileRefNode<M>> pathCache = new HashMap<>();
    private final R absoluteRootType;
    private final BiFunction<R, String, M> factory;

    protected FileRefCache(Map<R, Path> rootPaths, R absoluteRootType, BiFunction<R, String, M> factory) {
        this.rootPaths = unmodifiableMap(rootPaths);
        // Seeding each root with an empty name means createRef's climb stops there; example: with
        // WORKSPACE at /ws, /ws/a/b becomes child "b" of child "a" of the WORKSPACE root.
        rootPaths.forEach(
            (Serializable & BiConsumer<R, Path>) (rt, path) ->
                pathCache.put(path, new FileRefNode.RootNode<>(rt, factory, ""))
        );
        this.absoluteRootType = absoluteRootType;
        this.factory = factory;
    }

    /**
     * Builds a new map on each call, with paths turned into strings.
     */
    public final Map<R, String> getRootPaths() {
        return rootPaths.entrySet().stream().collect(
            toMap(
                (Function<Entry<R, Path>, R> & Serializable) Entry::getKey,
                (Function<Entry<R, Path>, String> & Serializable) e -> e.getValue().toString()
            )
        );
    }

    public final FileRefNode<M> fromFile(File file) {
        return fromPath(file.toPath());
    }

    public final FileRefNode<M> fromPath(Path filePath) {
        // Normalizing first makes relative paths and forms with "." or ".." for the same file
        // share one node.
        return getOrCreateRef(normalizePath(filePath));
    }

    private FileRefNode<M> getOrCreateRef(Path normalizedAbsolutePath) {
        // createRef recurses into this method for the parent, so every ancestor is cached too.
        return getOrCompute(pathCache, normalizedAbsolutePath, (Serializable & Function<Path, FileRefNode<M>>) this::createRef);
    }

    /**
     * A get followed by put instead of HashMap.computeIfAbsent, because createRef adds ancestors
     * to the same map during the computation, which computeIfAbsent rejects with
     * ConcurrentModificationException.
     */
    private static <K, V> V getOrCompute(Map<K, V> cache, K key, Function<? super K, ? extends V> function) {
        V cached = cache.get(key);
        if (cached == null) {
            cached = function.apply(key);
            cache.put(key, cached);
        }
        return cached;
    }

    // A path without a parent becomes an absolute root; any other path is chained to its parent's node.
    private FileRefNode<M> createRef(Path p) {
        final Path parentPath = p.getParent();
        if (parentPath == null) {
            // On Unix, "/" becomes an absolute root whose name is "/".
            return new FileRefNode.RootNode<>(absoluteRootType, factory, p.toString());
        }
        final Path nameElement = p.getFileName();
        return new FileRefNode.ChildNode<>(
            getOrCreateRef(parentPath),
            internedNames.computeIfAbsent(nameElement.toString(), identity())
        );
    }

    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    private static Path normalizePath(Path filePath) {
        return filePath.toAbsolutePath().normalize();
    }

    /**
     * Returns the first instance seen that equals name, so equal names share one string.
     */
    public String intern(String name) {
        return internedNames.computeIfAbsent(name, identity());
    }

    protected abstract static class Builder<R extends Comparable<R>, F, S extends Builder<R, F, S>> {
        /**
         * Ordered longest path first; an entry that compares equal to one already present, meaning
         * the same type and path length, is not added.
         */
        private final Set<RootedPath<R>> entries = new TreeSet<>();

        protected final S addRoot(R type, File path) {
            return addRoot(type, path.toPath());
        }

        protected final S addRoot(R root, Path path) {
            entries.add(new RootedPath<>(root, normalizePath(path)));
            return self();
        }

        public final F build() {
            // Keeps the sorted order; if one type was added with paths of different lengths, the
            // shorter path is put last and wins.
            final Map<R, Path> roots = new LinkedHashMap<>(entries.size());
            for (RootedPath<R> rootedPath : entries) {
                roots.put(rootedPath.type, rootedPath.path);
            }
            return create(unmodifiableMap(roots));
        }

        protected abstract S self();

        protected abstract F create(Map<R, Path> roots);
    }

    private static final class RootedPath<R extends Comparable<R>> implements Comparable {
        public final R type;
        public final Path path;

        RootedPath(R type, Path path) {
            this.type = type;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            RootedPath that = (RootedPath) o;
            return type == that.type && path.equals(that.path);
        }

        @Override
        public int hashCode() {
            return 31 * type.hashCode() + path.hashCode();
        }

        // Longer paths sort first; paths of equal length are ordered by root type.
        public int compareByPathLength(RootedPath<R> o) {
            // Example: for this path "/home/u/.gradle" (15) against "/home/u" (7), 7 - 15 = -8, so
            // the longer path sorts first.
            int lengthDifference = o.path.toString().length() - path.toString().length();
            return lengthDifference == 0? type.compareTo(o.type) : lengthDifference;
        }

        @Override
        public int compareTo(Object o) {
            return compareByPathLength((RootedPath) o);
        }
    }
}
