/*
 * Specializes the file reference cache with event-model root types and FileRef_1_0 values, so
 * files under a known root become references relative to it and all others become ABSOLUTE
 * references. create assembles the roots from the workspace, Gradle user home, optional user home
 * and an optional read-only dependency cache taken from the GRADLE_RO_DEP_CACHE environment
 * variable. The builder's setters add one root each and build returns the finished cache.
 */
package com.torronix.scan.plugin.internal.fileref;

import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BiFunction;

import org.gradle.internal.classpath.Instrumented;

public final class FileRefRoots extends FileRefCache<FileRefRootType_1, FileRef_1_0> {

    private FileRefRoots(Map<FileRefRootType_1, Path> rootPaths) {
        // The factory passes the root type and name string straight to FileRef_1_0's constructor.
        super(rootPaths, FileRefRootType_1.ABSOLUTE, (Serializable & BiFunction<FileRefRootType_1, String, FileRef_1_0>) FileRef_1_0::new);
    }

    public static FileRefRoots create(File workspace, File gradleUserHomeDir, File userHomeDir) {
        // Workspace and Gradle user home must be non-null, since addRoot calls toPath on them.
        FileRefRootsBuilder builder = FileRefRoots.builder()
            .setWorkspace(workspace)
            .setGradleUserHome(gradleUserHomeDir);
        if (userHomeDir != null) {
            builder = builder.setUserHome(userHomeDir);
        }
        String ro = Instrumented.getenv("GRADLE_RO_DEP_CACHE", "com.torronix.scan.plugin.internal.c.o.b");
        // When the variable is unset, no read-only dependency cache root is added.
        if (ro != null) {
            builder = builder.setReadOnlyDependencyCache(new File(ro));
        }
        // Root order comes from the builder's longest-path-first sort, not from the order of these
        // calls.
        return builder.build();
    }

    public static FileRefRootsBuilder builder() {
        return new FileRefRootsBuilder();
    }

    public static final class FileRefRootsBuilder extends FileRefCache.Builder<FileRefRootType_1, FileRefRoots, FileRefRootsBuilder> {

        public FileRefRootsBuilder setWorkspace(File path) {
            return addRoot(FileRefRootType_1.WORKSPACE, path);
        }

        public FileRefRootsBuilder setGradleUserHome(File path) {
            return addRoot(FileRefRootType_1.GRADLE_USER_HOME, path);
        }

        public FileRefRootsBuilder setReadOnlyDependencyCache(File path) {
            return addRoot(FileRefRootType_1.READ_ONLY_DEPENDENCY_CACHE, path);
        }

        public FileRefRootsBuilder setUserHome(File path) {
            return addRoot(FileRefRootType_1.USER_HOME, path);
        }

        @Override
        protected FileRefRoots create(Map<FileRefRootType_1, Path> roots) {
            return new FileRefRoots(roots);
        }

        @Override
        protected FileRefRootsBuilder self() {
            return this;
        }
    }
}
