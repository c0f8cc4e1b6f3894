/*
 * Decides whether a build agent version captures every event type in a set, by checking each event
 * class's declared version range. Each nested matcher holds two Caffeine caches. One answers per
 * event class and version through EventDataVersions.matchesEventVersion, using the declaration
 * type for its tool (PluginVersion, MavenExtensionEventData or ApiVersion). The other answers per
 * set of classes through allEventTypesCaptured, which is given the per-class cache. All three
 * matchers share the range predicate versionRangeMatches and use parseVersion, a memoized
 * BuildAgentVersion.parse, as their string-to-version parser.
 */
package com.torronix.scan.server.compatibility;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.ratpack.cache.CacheFactory;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.model.bazel.ApiVersion;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.Set;
import java.util.function.BiPredicate;

import ratpack.func.Pair;

public final class BuildAgentVersionMatcher {

    /**
     * Keyed by the raw version string and bounded to 1000 entries, so repeated lookups of the same
     * string reuse one parsed BuildAgentVersion.
     */
    private final static LoadingCache<String, BuildAgentVersion> buildAgentVersionCache = CacheFactory.create(
        it -> it.name("buildAgentVersionForVersionPattern")
            .owner(BuildAgentVersionMatcher.class)
            .maximumSize(1000L),
        BuildAgentVersion::parse);

    /**
     * Calls BuildAgentVersion.parse only when the string is not already cached; this is the parser
     * each matcher hands to matchesEventVersion.
     */
    public static BuildAgentVersion parseVersion(String version) {
        return buildAgentVersionCache.get(version);
    }

    private BuildAgentVersionMatcher() {
    }

    final static class GradleMatcher {

        /**
         * Per-class answers, checked against the version ranges that Gradle plugin event classes
         * declare through PluginVersion.
         */
        private final static LoadingCache<Pair<Class<? extends EventData>, BuildAgentVersion>, Boolean> eventDataClassMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassGradlePluginVersionPair")
                        .owner(GradleMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.matchesEventVersion(key, PluginVersion.class, BuildAgentVersionMatcher::parseVersion, versionRangeMatches));

        /**
         * Holds whole-set answers against one version; because the loader hands
         * eventDataClassMatchCache to allEventTypesCaptured, per-class answers can be shared by
         * different sets that contain the same class.
         */
        private final static LoadingCache<Pair<Set<Class<? extends EventData>>, BuildAgentVersion>, Boolean> eventDataClassesMatchCache = CacheFactory.create(
                it -> it.name("matchForEventDataClassesGradlePluginVersionPair")
                        .owner(GradleMatcher.class)
                        .maximumSize(10000L),
                key -> EventDataVersions.allEventTypesCaptured(key, eventDataClassMatchCache));

        public static boolean isCaptured(Set<Class<? extends EventData>> eventDataTypes, BuildAgentVersion gradleVersion) {
            // Copying into an ImmutableSet means a key already stored in the cache cannot change
            // if the caller later mutates its own set.
            Boolean isCaptured = eventDataClassesMatchCache.get(Pair.of(ImmutableSet.copyOf(eventDataTypes), gradleVersion));
            // A null from the cache is reported as not captured instead of being unboxed, which
            // would throw.
            return isCaptured != null && isCaptured;
        }
    }

    final static class MavenMatcher {

        /**
         * Same two-level scheme as the Gradle matcher, but each class's range is read through
         * MavenExtensionEventData.
         */
        private final static LoadingCache<Pair<Class<? extends EventData>, BuildAgentVersion>, Boolean> eventDataClassMatchCache = CacheFactory.create(
            it -> it.name("matchForEventDataClassMavenExtensionVersionPair")
                .owner(MavenMatcher.class)
                .maximumSize(10000L),
            key -> EventDataVersions.matchesEventVersion(key, MavenExtensionEventData.class, BuildAgentVersionMatcher::parseVersion, versionRangeMatches));

        private final static LoadingCache<Pair<Set<Class<? extends EventData>>, BuildAgentVersion>, Boolean> eventDataClassesMatchCache = CacheFactory.create(
            it -> it.name("matchForEventDataClassesMavenExtensionVersionPair")
                .owner(MavenMatcher.class)
                .maximumSize(10000L),
            key -> EventDataVersions.allEventTypesCaptured(key, eventDataClassMatchCache));

        public static boolean isCaptured(Set<Class<? extends EventData>> eventDataTypes, BuildAgentVersion mavenVersion) {
            // The caller's set is used directly as part of the cache key.
            Boolean isCaptured = eventDataClassesMatchCache.get(Pair.of(eventDataTypes, mavenVersion));
            return isCaptured != null && isCaptured;
        }
    }

    final static class BazelMatcher {

        /**
         * Same scheme again, with ranges read through ApiVersion.
         */
        private final static LoadingCache<Pair<Class<? extends EventData>, BuildAgentVersion>, Boolean> eventDataClassMatchCache = CacheFactory.create(
            it -> it.name("matchForEventDataClassBazelExtensionVersionPair")
                .owner(BazelMatcher.class)
                .maximumSize(10000L),
            key -> EventDataVersions.matchesEventVersion(key, ApiVersion.class, BuildAgentVersionMatcher::parseVersion, versionRangeMatches));

        private final static LoadingCache<Pair<Set<Class<? extends EventData>>, BuildAgentVersion>, Boolean> eventDataClassesMatchCache = CacheFactory.create(
            it -> it.name("matchForEventDataClassesBazelExtensionVersionPair")
                .owner(BazelMatcher.class)
                .maximumSize(10000L),
            key -> EventDataVersions.allEventTypesCaptured(key, eventDataClassMatchCache));

        public static boolean isCaptured(Set<Class<? extends EventData>> eventDataTypes, BuildAgentVersion mavenVersion) {
            Boolean isCaptured = eventDataClassesMatchCache.get(Pair.of(eventDataTypes, mavenVersion));
            return isCaptured != null && isCaptured;
        }
    }

    /**
     * The lower bound compares the full agent version, but the upper bound compares only its
     * majorAndMinor(). An absent until leaves the range open, so with since set and no until, any
     * version at or above since matches. The except list of the range is not consulted here.
     */
    static final BiPredicate<EventDataVersions.VersionRange<BuildAgentVersion>, BuildAgentVersion> versionRangeMatches = (versionRange, buildAgentVersion) ->
        buildAgentVersion.isAtLeast(versionRange.since) && (!versionRange.until.isPresent() || buildAgentVersion.majorAndMinor().isAtMost(versionRange.until.get()));
}
