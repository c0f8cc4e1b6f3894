package com.torronix.develocity.artifactcache.gradle.projectregistry;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public final class ProjectRegistries {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String workspaceRoot;
        private Set<String> projectPaths = Collections.emptySet();

        private Builder() {
        }

        public Builder workspaceRoot(String workspaceRoot) {
            this.workspaceRoot = Objects.requireNonNull(workspaceRoot, "workspaceRoot");
            return this;
        }

        /**
         * Kept sorted, so the same paths always write the same file.
         */
        public Builder projectPaths(Collection<String> projectPaths) {
            this.projectPaths = Collections.unmodifiableSet(new TreeSet<>(projectPaths));
            return this;
        }

        public ProjectRegistry_1 build() {
            return new Registry(Objects.requireNonNull(workspaceRoot, "workspaceRoot"), projectPaths);
        }
    }

    private static final class Registry implements ProjectRegistry_1 {

        private final String workspaceRoot;
        private final Set<String> projectPaths;

        private Registry(String workspaceRoot, Set<String> projectPaths) {
            this.workspaceRoot = workspaceRoot;
            this.projectPaths = projectPaths;
        }

        @Override
        public String getWorkspaceRoot() {
            return workspaceRoot;
        }

        @Override
        public Set<String> getProjectPaths() {
            return projectPaths;
        }
    }

    private ProjectRegistries() {
    }

}
