package com.torronix.enterprise.gradleplugin.internal.reporting;

import java.util.Objects;

/**
 * What a test ran on, known by its name, e.g. "Gradle Test Executor 1". It is an interface so that
 * a descriptor from another class loader can be read through ObjectCasts and copied.
 */
public interface ExecutorDescriptor {

    String getName();

    static ExecutorDescriptor named(String name) {
        return new Named(name);
    }

    static ExecutorDescriptor copyOf(ExecutorDescriptor descriptor) {
        return named(descriptor.getName());
    }

    final class Named implements ExecutorDescriptor {
        private final String name;

        private Named(String name) {
            this.name = Objects.requireNonNull(name);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Named && name.equals(((Named) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
