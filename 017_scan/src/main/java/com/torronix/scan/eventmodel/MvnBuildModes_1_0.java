/*
 * Immutable snapshot of the Maven command-line modes of one build, built by Jackson through the
 * annotated constructor. The first six values are primitives and always hold a value; the eight
 * Boolean values are boxed and may be null.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@MavenVersion
@MavenExtensionVersion
public class MvnBuildModes_1_0 implements EventData {
    /**
     * Stored as given; the constructor does not check that the value is positive.
     */
    public final int maxThreads;
    public final boolean errors;

    public final boolean nonRecursive;
    public final boolean noSnapshotUpdates;
    public final boolean offline;
    public final boolean updateSnapshots;

    /**
     * Boxed so that null stays distinct from false: a null value was not supplied, rather than
     * switched off.
     */
    @Nullable
    public final Boolean batchMode;
    @Nullable
    public final Boolean debug;
    @Nullable
    public final Boolean failAtEnd;
    @Nullable
    public final Boolean failFast;
    @Nullable
    public final Boolean failNever;
    @Nullable
    public final Boolean laxChecksums;
    @Nullable
    public final Boolean quiet;
    @Nullable
    public final Boolean strictChecksums;

    /**
     * Arguments are positional, and most of them are booleans of the same type, so reordering
     * parameters here still compiles but mixes up fields. Keep the order in step with callers.
     * Nothing is validated.
     */
    @JsonCreator
    public MvnBuildModes_1_0(int maxThreads, boolean errors, boolean nonRecursive, boolean noSnapshotUpdates, boolean offline, boolean updateSnapshots, @Nullable Boolean batchMode, @Nullable Boolean debug, @Nullable Boolean failAtEnd, @Nullable Boolean failFast, @Nullable Boolean failNever, @Nullable Boolean laxChecksums, @Nullable Boolean quiet, @Nullable Boolean strictChecksums) {
        this.maxThreads = maxThreads;
        this.errors = errors;
        this.nonRecursive = nonRecursive;
        this.noSnapshotUpdates = noSnapshotUpdates;
        this.offline = offline;
        this.updateSnapshots = updateSnapshots;
        this.batchMode = batchMode;
        this.debug = debug;
        this.failAtEnd = failAtEnd;
        this.failFast = failFast;
        this.failNever = failNever;
        this.laxChecksums = laxChecksums;
        this.quiet = quiet;
        this.strictChecksums = strictChecksums;
    }

    @Override
    public String toString() {
        // Null Boolean fields print as the word null.
        return "MvnBuildModes_1_0{" +
            "maxThreads=" + maxThreads +
            ", errors=" + errors +
            ", nonRecursive=" + nonRecursive +
            ", noSnapshotUpdates=" + noSnapshotUpdates +
            ", offline=" + offline +
            ", updateSnapshots=" + updateSnapshots +
            ", batchMode=" + batchMode +
            ", debug=" + debug +
            ", failAtEnd=" + failAtEnd +
            ", failFast=" + failFast +
            ", failNever=" + failNever +
            ", laxChecksums=" + laxChecksums +
            ", quiet=" + quiet +
            ", strictChecksums=" + strictChecksums +
            '}';
    }
}
