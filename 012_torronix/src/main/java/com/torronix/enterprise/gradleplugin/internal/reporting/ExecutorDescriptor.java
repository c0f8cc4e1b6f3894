package com.torronix.enterprise.gradleplugin.internal.reporting;

import java.util.Objects;

/**
 * What a test ran on, known by its name, e.g. "Gradle Test Executor 1". It is an interface so that
 * a descriptor from another class loader can be read through ObjectCasts and copied.
 */
public interface ExecutorDescriptor {

    String getName();

    /**
     * The host it runs on, null when unknown.
     */
    default String getHostname() {
        return null;
    }

    /**
     * Its pool, null when none.
     */
    default String getPoolId() {
        return null;
    }

    default boolean isRemote() {
        return false;
    }

    static ExecutorDescriptor named(String name) {
        return new Named(name);
    }

    /**
     * An executor test acceleration assigned: its name, the host it runs on, its pool (null when
     * none) and whether it is remote.
     */
    static ExecutorDescriptor of(String name, String hostname, String poolId, boolean isRemote) {
        return new Assigned(name, hostname, poolId, isRemote);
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

    final class Assigned implements ExecutorDescriptor {
        private final String name;
        private final String hostname;
        private final String poolId;
        private final boolean isRemote;

        private Assigned(String name, String hostname, String poolId, boolean isRemote) {
            this.name = Objects.requireNonNull(name);
            this.hostname = hostname;
            this.poolId = poolId;
            this.isRemote = isRemote;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getHostname() {
            return hostname;
        }

        @Override
        public String getPoolId() {
            return poolId;
        }

        @Override
        public boolean isRemote() {
            return isRemote;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Assigned)) {
                return false;
            }
            Assigned that = (Assigned) o;
            return name.equals(that.name) && Objects.equals(hostname, that.hostname) && Objects.equals(poolId, that.poolId) && isRemote == that.isRemote;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, hostname, poolId, isRemote);
        }

        @Override
        public String toString() {
            return name + (isRemote ? " (remote" : " (local") + (hostname == null ? "" : ", " + hostname) + (poolId == null ? "" : ", pool " + poolId) + ")";
        }
    }
}
