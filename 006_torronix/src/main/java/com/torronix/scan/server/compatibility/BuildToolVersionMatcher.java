/*
 * Decides whether a build tool version (Gradle, Maven or Bazel) captures every event type in a
 * set, by checking each event class's declared version range. Each nested matcher has its own
 * range predicate and two Caffeine caches. A per-class cache answers through
 * EventDataVersions.matchesEventVersion, using the tool's declaration type (GradleVersion,
 * MavenEventData or BazelEventData). A per-set cache answers through allEventTypesCaptured, which
 * is given the per-class cache. Version strings are turned into versions by parseVersion, a
 * memoized BuildToolVersion.parse.
 */
package com.torronix.scan.server.compatibility;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.ratpack.cache.CacheFactory;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.model.bazel.BazelEventData;
import com.torronix.scan.eventmodel.GradleVersion;
import com.torronix.scan.buildevent.MavenEventData;

import java.util.Set;
import java.util.function.BiPredicate;

import ratpack.func.Pair;

public final class BuildToolVersionMatcher {

    /**
     * Bounded to 1000 parsed versions keyed by the raw string, so each distinct string is normally
     * parsed once.
     */
    private final static LoadingCache<String, BuildToolVersion> buildToolVersionCache = CacheFactory.create(
        it -> it.name("buildToolVersionForVersionPattern")
            .owner(BuildToolVersionMatcher.class)
            .maximumSize(1000L),
        BuildToolVersion::parse);

    /**
     * Only calls BuildToolVersion.parse on a cache miss; every matcher below passes this method to
     * matchesEventVersion as its parser.
     */
    public static BuildToolVersion parseVersion(String version) {
        return buildToolVersionCache.get(version);
    }

    private BuildToolVersionMatcher() {
    }

    final static class GradleVersionMatcher {
        /**
         * A version matches when it is at or above since, its majorAndMinor() is at or below until
         * when until is present, and it is not listed in except. An excepted version is rejected
         * even when it lies inside since..until. The upper bound looks only at majorAndMinor(),
         * while the Maven and Bazel predicates compare the full version.
         */
        private static final BiPredicate<EventDataVersions.VersionRange<BuildToolVersion>, BuildToolVersion> versionRangeMatches = (versionRange, buildToolVersion) ->
                buildToolVersion.isAtLeast(versionRange.since)
                        && (!versionRange.until.isPresent() || buildToolVersion.majorAndMinor().isAtMost(versionRange.until.get()))
                        && !versionRange.except.contains(buildToolVersion);

        /**
         * Caches per-class answers for Gradle versions, with ranges read through GradleVersion.
         */
        private final static LoadingCache<Pair<Class<? extends EventData>, BuildToolVersion>, Boolean> eventDataClassMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassGradleVersionPair")
                        .owner(GradleVersionMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.matchesEventVersion(key, GradleVersion.class, BuildToolVersionMatcher::parseVersion, versionRangeMatches));

        /**
         * Whole-set answers; the loader gives eventDataClassMatchCache to allEventTypesCaptured so
         * per-class results can be reused across sets.
         */
        private final static LoadingCache<Pair<Set<Class<? extends EventData>>, BuildToolVersion>, Boolean> eventDataClassesMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassesGradleVersionPair")
                        .owner(GradleVersionMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.allEventTypesCaptured(key, eventDataClassMatchCache));

        public static boolean isCaptured(Set<Class<? extends EventData>> eventDataTypes, BuildToolVersion gradleVersion) {
            // The set is copied into an ImmutableSet so a cached key cannot change later through
            // the caller's reference.
            Boolean isCaptured = eventDataClassesMatchCache.get(Pair.of(ImmutableSet.copyOf(eventDataTypes), gradleVersion));
            // A null from the cache counts as not captured rather than being unboxed, which would
            // throw.
            return isCaptured != null && isCaptured;
        }
    }

    final static class MavenVersionMatcher {
        /**
         * Same three conditions as the Gradle predicate, except that until is compared against the
         * full version rather than majorAndMinor().
         */
        private final static BiPredicate<EventDataVersions.VersionRange<BuildToolVersion>, BuildToolVersion> versionRangeMatches = (versionRange, buildToolVersion) ->
                buildToolVersion.isAtLeast(versionRange.since)
                        && (!versionRange.until.isPresent() || buildToolVersion.isAtMost(versionRange.until.get()))
                        && !versionRange.except.contains(buildToolVersion);

        /**
         * Maven event classes declare their ranges through MavenEventData.
         */
        private final static LoadingCache<Pair<Class<? extends EventData>, BuildToolVersion>, Boolean> eventDataClassMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassMavenVersionPair")
                        .owner(MavenVersionMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.matchesEventVersion(key, MavenEventData.class, BuildToolVersionMatcher::parseVersion, versionRangeMatches));

        /**
         * Set-level cache for Maven; each lookup resolves through the Maven per-class cache via
         * allEventTypesCaptured.
         */
        private final static LoadingCache<Pair<Set<Class<? extends EventData>>, BuildToolVersion>, Boolean> eventDataClassesMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassesMavenVersionPair")
                        .owner(MavenVersionMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.allEventTypesCaptured(key, eventDataClassMatchCache));

        public static boolean isCaptured(Set<Class<? extends EventData>> eventDataTypes, BuildToolVersion mavenVersion) {
            // The caller's set is used directly as part of the key.
            Boolean isCaptured = eventDataClassesMatchCache.get(Pair.of(eventDataTypes, mavenVersion));
            return isCaptured != null && isCaptured;
        }
    }

    final static class BazelVersionMatcher {
        /**
         * Identical in its conditions to the Maven predicate: full-version upper bound plus the
         * except exclusion.
         */
        private final static BiPredicate<EventDataVersions.VersionRange<BuildToolVersion>, BuildToolVersion> versionRangeMatches = (versionRange, buildToolVersion) ->
                buildToolVersion.isAtLeast(versionRange.since)
                        && (!versionRange.until.isPresent() || buildToolVersion.isAtMost(versionRange.until.get()))
                        && !versionRange.except.contains(buildToolVersion);

        /**
         * Per-class answers for Bazel versions, with each class's range read through
         * BazelEventData.
         */
        private final static LoadingCache<Pair<Class<? extends EventData>, BuildToolVersion>, Boolean> eventDataClassMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassBazelVersionPair")
                        .owner(BazelVersionMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.matchesEventVersion(key, BazelEventData.class, BuildToolVersionMatcher::parseVersion, versionRangeMatches));

        /**
         * Set-level cache for Bazel, built on the Bazel per-class cache.
         */
        private final static LoadingCache<Pair<Set<Class<? extends EventData>>, BuildToolVersion>, Boolean> eventDataClassesMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassesBazelVersionPair")
                        .owner(BazelVersionMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.allEventTypesCaptured(key, eventDataClassMatchCache));

        public static boolean isCaptured(Set<Class<? extends EventData>> eventDataTypes, BuildToolVersion bazelVersion) {
            // An unknown Bazel version is treated as capturing every event type
            if (bazelVersion.isUnknown()) {
                // Returning before any lookup means unknown versions never become cache keys and
                // no declared range is checked for them.
                return true;
            }

            // Known versions go through the set-level cache, and a null result is reported as not
            // captured.
            Boolean isCaptured = eventDataClassesMatchCache.get(Pair.of(eventDataTypes, bazelVersion));
            return isCaptured != null && isCaptured;
        }
    }
}
