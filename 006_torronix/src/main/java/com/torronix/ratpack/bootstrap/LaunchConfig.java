/*
 * Holds what a launch starts from: command-line arguments, environment, system properties, and an
 * optional base directory and version, gathered step by step through the nested Builder.
 */
package com.torronix.ratpack.bootstrap;

import com.google.common.collect.ImmutableMap;
import com.torronix.nullability.Nullable;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class LaunchConfig {

    public final List<String> args;
    public final Map<String, String> env;
    public final Map<String, String> sysProps;
    @Nullable
    public final Path baseDir;
    @Nullable
    public final String version;

    private LaunchConfig(List<String> args, Map<String, String> env, Map<String, String> sysProps, @Nullable Path baseDir, @Nullable String version) {
        this.args = args;
        this.env = env;
        this.sysProps = sysProps;
        this.baseDir = baseDir;
        this.version = version;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> args = Collections.emptyList();
        private Map<String, String> env = Collections.emptyMap();
        private Map<String, String> sysProps = Collections.emptyMap();
        private Path baseDir;
        private String version;

        public Builder args(String... args) {
            // Arrays.asList gives a fixed-size list backed by the given array rather than a copy.
            this.args = Arrays.asList(args);
            return this;
        }

        public Builder env(Map<String, String> env) {
            // ImmutableMap.copyOf copies the entries and throws on any null key or value.
            this.env = ImmutableMap.copyOf(env);
            return this;
        }

        public Builder sysProps(Map<String, String> sysProps) {
            this.sysProps = ImmutableMap.copyOf(sysProps);
            return this;
        }

        public Builder baseDir(Path baseDir) {
            this.baseDir = baseDir;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Each call makes a new LaunchConfig from the current builder values; repeated calls share
         * the same lists and maps.
         */
        public LaunchConfig build() {
            return new LaunchConfig(args, env, sysProps, baseDir, version);
        }
    }

}
