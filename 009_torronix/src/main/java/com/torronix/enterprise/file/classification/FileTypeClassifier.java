/*
 * Classifies a file path into resource, dependency, configuration or source by its lowercased
 * extension. Resource extensions and paths with no usable extension map to RESOURCE. Dependency is
 * tested before configuration, so shared suffixes such as pom and module count as DEPENDENCY, and
 * any other extension means SOURCE.
 */
package com.torronix.enterprise.file.classification;

import com.torronix.scan.plugin.internal.dep.com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class FileTypeClassifier {

    private static final Set<String> CONFIGURATION_SUFFIXES = ImmutableSet.of(
        "conf",
        "gradle", "gradlew",
        "json",
        "kts",
        "manifest",
        "properties", "toml",
        "xml",
        "yaml", "yml",
        "pom",
        "module"
    );

    private static final Set<String> DEPENDENCY_SUFFIXES = ImmutableSet.of(
        "jar", "klib",
        "aar",
        "bin",
        "pkg",
        "lock", "lockfile",
        "module", "kotlin_module",
        "pom", // maven pom files
        "md5", "sha1", "sha256", "sha512", "hash", // checksums
        "xar",
        "war"
    );

    private static final Set<String> RESOURCE_SUFFIXES = ImmutableSet.of(
        "asc",
        "csv",
        "crt",
        "dat",
        "pdf",
        "pgp",
        "jceks", "key", "map", "pem",
        "png", "jpg", "svg", "zip",
        "gz",
        "txt",
        "log",
        "out",
        "md",
        "tar", "7z",
        "zstd",
        "bz2",
        "license",
        "gif"
    );

    public static FileType classify(String fileInputPath) {
        Optional<String> lastPart = computeFilePathSuffix(fileInputPath);

        return lastPart
            .filter(part -> !RESOURCE_SUFFIXES.contains(part))
            .map(part -> {
                if (DEPENDENCY_SUFFIXES.contains(part)) {
                    return FileType.DEPENDENCY;
                }

                if (CONFIGURATION_SUFFIXES.contains(part)) {
                    return FileType.CONFIGURATION;
                }

                return FileType.SOURCE;
            })
            .orElse(FileType.RESOURCE);
    }

    /**
     * Removes one trailing slash and takes the text after the last '/' and then after the last
     * dot. For example, "lib/Foo.JAR/" gives "jar", ".gitignore" gives "gitignore" (SOURCE), and
     * "Makefile" or "foo." give empty. Backslashes are not treated as separators.
     */
    private static Optional<String> computeFilePathSuffix(String filePath) {
        int lastIndexOfSlash = removeTrailing(filePath).lastIndexOf('/');
        String fileName = removeTrailing(filePath).substring(lastIndexOfSlash + 1);
        int lastIndexOfDot = fileName.lastIndexOf('.');
        if (lastIndexOfDot == -1 || lastIndexOfDot == fileName.length() - 1) {
            return Optional.empty();
        }
        String extensionWithoutDot = fileName.substring(lastIndexOfDot + 1);
        return Optional.of(extensionWithoutDot.toLowerCase(Locale.ROOT));
    }

    /**
     * At most one trailing '/' is dropped. An empty string is returned as is because lastIndex is
     * -1.
     */
    private static String removeTrailing(String path) {
        int lastIndex = path.length() - 1;

        if (lastIndex >= 0 && path.charAt(lastIndex) == '/') {
            return path.substring(0, lastIndex);
        } else {
            return path;
        }
    }

    /**
     * Only static methods are offered, so no instances are created.
     */
    private FileTypeClassifier() {
    }
}
