/*
 * Decides whether a build captures a set of event data types: for the given build tool type, the
 * tool-version matcher and the agent-version matcher must both accept the set. Acceptance for a
 * single event class comes from an annotation on that class, read by reflection into a
 * VersionRange built from since, optional until and optional except values, each parsed by a
 * caller-supplied function and validated. The caller also supplies the predicate that decides
 * whether a range accepts a version, so this class never compares versions itself. A class also
 * matches when any class registered for it in HierarchyRegistry matches, and allEventTypesCaptured
 * answers for a whole set through a LoadingCache keyed by (event type, version).
 */
package com.torronix.scan.server.compatibility;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.version.Versioned;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.eventmodel.EventData;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

import ratpack.func.Pair;

public final class EventDataVersions {

    public static boolean isCapturedBy(Set<Class<? extends EventData>> eventDataTypes, BuildToolType buildToolType, BuildVersion buildVersion) {
        // A null type fails here before the switch, where it would otherwise raise a
        // NullPointerException; any other type without a case reaches the IllegalArgumentException
        // below.
        Preconditions2.checkNotNull(buildToolType, () -> "Build tool type must be set");
        switch (buildToolType) {
            case GRADLE:
                // && short-circuits, so the agent matcher is consulted only when the tool matcher
                // has already accepted every type.
                return BuildToolVersionMatcher.GradleVersionMatcher.isCaptured(eventDataTypes, buildVersion.buildToolVersion)
                    && BuildAgentVersionMatcher.GradleMatcher.isCaptured(eventDataTypes, buildVersion.buildAgentVersion);
            case MAVEN:
                return BuildToolVersionMatcher.MavenVersionMatcher.isCaptured(eventDataTypes, buildVersion.buildToolVersion)
                    && BuildAgentVersionMatcher.MavenMatcher.isCaptured(eventDataTypes, buildVersion.buildAgentVersion);
            case BAZEL:
                return BuildToolVersionMatcher.BazelVersionMatcher.isCaptured(eventDataTypes, buildVersion.buildToolVersion)
                    && BuildAgentVersionMatcher.BazelMatcher.isCaptured(eventDataTypes, buildVersion.buildAgentVersion);
            default:
                throw new IllegalArgumentException("Build tool type '" + buildToolType + "' is not supported.");
        }
    }

    /**
     * The class's own annotation is checked first and the hierarchy only if that fails; since
     * fromAnnotation requires exactly one annotation, a class without one fails the precondition
     * instead of falling back to its hierarchy.
     */
    static <V extends Annotation, T extends Versioned<T>> boolean matchesEventVersion(Pair<Class<? extends EventData>, T> pair,
                                                                                     Class<V> annotationType,
                                                                                     Function<String, T> parseVersionFunction,
                                                                                     BiPredicate<EventDataVersions.VersionRange<T>, T> acceptVersionPredicate) {
        Class<? extends EventData> eventDataType = pair.left;
        T version = pair.right;
        return matchesEventClass(eventDataType, annotationType, version, parseVersionFunction, acceptVersionPredicate)
            || matchesHierarchy(eventDataType, annotationType, version, parseVersionFunction, acceptVersionPredicate);
    }

    static <T extends Versioned<T>> boolean allEventTypesCaptured(Pair<Set<Class<? extends EventData>>, T> pair,
                                                                  LoadingCache<Pair<Class<? extends EventData>, T>, Boolean> cache) {
        Set<Class<? extends EventData>> eventDataTypes = pair.left;
        T buildToolVersion = pair.right;
        // Iterables.all returns true for an empty set, so no event types counts as captured; each
        // lookup loads through the cache on a miss, and a null result counts as not captured.
        return Iterables.all(eventDataTypes, eventDataType -> {
            Boolean isCaptured = cache.get(Pair.of(eventDataType, buildToolVersion));
            return isCaptured != null && isCaptured;
        });
    }

    static <V extends Annotation, T extends Versioned<T>> boolean matchesEventClass(Class<? extends EventData> eventDataType,
                                                                                    Class<V> annotationType,
                                                                                    T version,
                                                                                    Function<String, T> parseVersionFunction,
                                                                                    BiPredicate<EventDataVersions.VersionRange<T>, T> acceptVersionPredicate) {
        // A new VersionRange is built by reflection on every call; any reuse of results happens
        // only through the cache used by allEventTypesCaptured.
        return EventDataVersions.VersionRange.fromAnnotation(eventDataType, annotationType, parseVersionFunction, acceptVersionPredicate).accepts(version);
    }

    private static <V extends Annotation, T extends Versioned<T>> boolean matchesHierarchy(Class<? extends EventData> eventDataType,
                                                                                           Class<V> annotationType,
                                                                                           T buildToolVersion,
                                                                                           Function<String, T> parseVersionFunction,
                                                                                           BiPredicate<EventDataVersions.VersionRange<T>, T> acceptVersionPredicate) {
        // A type with no registered hierarchy yields null and so does not match; registered
        // classes are tried in iteration order until the first match.
        Collection<Class<? extends EventData>> hierarchy = HierarchyRegistry.HIERARCHIES.get(eventDataType);
        // matches if any class registered in the hierarchy of the event data type matches
        return hierarchy != null && Iterables.tryFind(hierarchy, child -> matchesEventClass(child, annotationType, buildToolVersion, parseVersionFunction, acceptVersionPredicate)).isPresent();
    }

    private EventDataVersions() {
    }

    /**
     * Holds a parsed range: since is required, until is empty when the annotation leaves it blank,
     * and except is the set of parsed excluded versions. What these bounds mean, inclusive or
     * exclusive, is up to the stored predicate.
     */
    static final class VersionRange<T extends Versioned<T>> {
        final T since;
        final Optional<T> until;
        final Set<T> except;
        private final BiPredicate<EventDataVersions.VersionRange<T>, T> acceptVersionPredicate;

        private VersionRange(T since, T until, Set<T> except, BiPredicate<EventDataVersions.VersionRange<T>, T> acceptVersionPredicate) {
            this.since = since;
            this.until = Optional.ofNullable(until);
            this.except = except;
            this.acceptVersionPredicate = acceptVersionPredicate;
        }

        static <V extends Annotation, T extends Versioned<T>> VersionRange<T> fromAnnotation(Class<? extends EventData> eventDataType,
                                                                                             Class<V> annotationType,
                                                                                             Function<String, T> parseVersionFunction,
                                                                                             BiPredicate<EventDataVersions.VersionRange<T>, T> acceptVersionPredicate) {
            // getAnnotationsByType also looks inside repeatable-annotation containers, so both a
            // missing annotation and a repeated one fail the length check.
            V[] annotations = eventDataType.getAnnotationsByType(annotationType);
            Preconditions2.checkState(annotations.length == 1, () -> String.format("Class %s must be annotated with %s annotation", eventDataType.getSimpleName(), annotationType.getSimpleName()));
            V annotation = annotations[0];

            String until;
            String since;
            List<String> except;
            try {
                // The annotation type must declare since and until methods, or the outer catch
                // wraps the NoSuchMethodException; except is optional and its absence yields an
                // empty list.
                until = annotationType.getMethod("until").invoke(annotation).toString();
                since = annotationType.getMethod("since").invoke(annotation).toString();
                try {
                    Method getExceptBuildTools = annotationType.getMethod("except");
                    except = Arrays.asList((String[]) getExceptBuildTools.invoke(annotation));
                } catch (NoSuchMethodException missing) {
                    except = new ArrayList<>();
                }
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
                throw new IllegalStateException(buildValidationMessage("Couldn't infer version information", eventDataType, annotationType), exception);
            }
            T sinceVersion = parseVersionFunction.apply(since);
            // since is always parsed and validated, so an unparseable or invalid value fails with
            // the "Invalid 'since' version set" message naming the class and annotation.
            validateVersion("since", sinceVersion, eventDataType, annotationType);

            T untilVersion = null;
            // A null or empty until leaves untilVersion null, which the constructor turns into
            // Optional.empty(), meaning no upper bound.
            if (!Strings.isNullOrEmpty(until)) {
                untilVersion = validateVersion("until", parseVersionFunction.apply(until), eventDataType, annotationType);
            }

            // Every except entry is parsed and validated one by one, and collecting into a set
            // drops duplicate versions.
            Set<T> validatedExceptBuildToolVersions = except.stream()
                .map(s -> validateVersion("except", parseVersionFunction.apply(s), eventDataType, annotationType))
                .collect(Collectors.toSet());

            return new VersionRange<>(sinceVersion, untilVersion, validatedExceptBuildToolVersions, acceptVersionPredicate);
        }

        private static <V extends Annotation, T extends Versioned<T>> T validateVersion(String type, T version, Class<? extends EventData> eventDataType, Class<V> annotationType) {
            Preconditions2.checkArgument(version.isValid(), () -> buildValidationMessage(String.format("Invalid '%s' version set", type), eventDataType, annotationType));
            return version;
        }

        private static <V extends Annotation> String buildValidationMessage(String prefix, Class<? extends EventData> eventDataType, Class<V> annotationType) {
            return String.format("%s on %s annotation on event data class %s is not valid", prefix, annotationType.getSimpleName(), eventDataType.getSimpleName());
        }

        boolean accepts(T version) {
            return acceptVersionPredicate.test(this, version);
        }
    }
}
