package com.torronix.develocity.artifactcache.gradle.projectregistry;

import java.nio.file.Path;

/**
 * Where the project registry files are written, and their names, which carry the format version.
 */
public final class ProjectRegistryFiles {

    public static final ProjectRegistryFiles DEFAULT = new ProjectRegistryFiles(1);

    private final int version;

    public static ProjectRegistryFiles getDefault() {
        return DEFAULT;
    }

    private ProjectRegistryFiles(int version) {
        this.version = version;
    }

    /**
     * With content root /g: /g/.develocity/artifact-cache/project-registry.
     */
    public Path registryDir(Path contentRoot) {
        return contentRoot.resolve(".develocity/artifact-cache/project-registry");
    }

    /**
     * With DEFAULT, name "4242-1000" gives "registry-1-4242-1000.bin".
     */
    public String fileName(String name) {
        return "registry-" + version + "-" + name + ".bin";
    }

}
