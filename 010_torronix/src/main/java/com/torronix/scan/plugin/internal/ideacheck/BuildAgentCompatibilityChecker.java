/*
 * Decides whether the IDE plugin's check-in can be accepted by comparing the event types it asks
 * for against version ranges declared as annotations on the event data classes. validate first
 * rejects unknown event names. For each requested standard event it then finds a class this build
 * agent supports, directly or through a registered alternative, and checks that class against the
 * agent version the IDE plugin says it knows. Ranges are read reflectively into VersionRange
 * objects, and a per-kind predicate decides whether a version falls inside. A failed check is
 * logged as a warning and returns false.
 */
package com.torronix.scan.plugin.internal.ideacheck;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.enterprise.version.Version;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.idea.comm.handshake.BuildAgentCheckInResponse;
import com.torronix.idea.comm.handshake.BuildInfo;
import com.torronix.idea.comm.socket.DevelocityIdeaPluginSocketConnection;
import com.torronix.scan.agent.serialization.scan.event.registry.EventTypeRegistry;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.GradleVersion;
import com.torronix.scan.eventmodel.gradle.PluginVersion;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class BuildAgentCompatibilityChecker implements DevelocityIdeaPluginSocketConnection.CheckInValidator {
    private final BuildAgentToolVersion buildAgentToolVersion;
    private final LoggingController loggingController;

    BuildAgentCompatibilityChecker(BuildInfo buildInfo, LoggingController loggingController) {
        // Combines tool type, tool version and agent version of the running build;
        // resolveSupportedEventClass checks events against this value.
        this.buildAgentToolVersion = new BuildAgentToolVersion(buildInfo.buildToolType, buildInfo.buildToolVersion, buildInfo.buildAgentVersion);
        this.loggingController = loggingController;
    }

    /**
     * Holds the since, optional until and except versions read from one version annotation. The
     * acceptance rule is supplied as a predicate, so build-tool and build-agent ranges can compare
     * differently.
     */
    static final class VersionRange<T extends Version<T>> {
        final T since;
        final Optional<T> until;
        final Set<T> except;
        private final BiPredicate<VersionRange<T>, T> acceptVersionPredicate;

        private VersionRange(T since, T until, Set<T> except, BiPredicate<VersionRange<T>, T> acceptVersionPredicate) {
            this.since = since;
            this.until = Optional.ofNullable(until);
            this.except = except;
            this.acceptVersionPredicate = acceptVersionPredicate;
        }

        static <V extends Annotation, T extends Version<T>> Optional<VersionRange<T>> fromAnnotationIfPresent(Class<? extends EventData> eventDataClass, Class<V> versionAnnotationType, Function<String, T> parseVersionFunction, BiPredicate<VersionRange<T>, T> acceptVersionPredicate) {
            // An absent annotation yields an empty result instead of the failure fromAnnotation
            // would raise, letting callers treat the range as optional.
            if (eventDataClass.getAnnotationsByType(versionAnnotationType).length == 0) {
                return Optional.empty();
            } else {
                return Optional.of(fromAnnotation(eventDataClass, versionAnnotationType, parseVersionFunction, acceptVersionPredicate));
            }
        }

        static <V extends Annotation, T extends Version<T>> VersionRange<T> fromAnnotation(Class<? extends EventData> eventDataClass, Class<V> versionAnnotationType, Function<String, T> parseVersionFunction, BiPredicate<VersionRange<T>, T> acceptVersionPredicate) {
            Annotation[] annotations = eventDataClass.getAnnotationsByType(versionAnnotationType);
            // Exactly one annotation of the type is required, so a repeated annotation fails here
            // just as an absent one does.
            Preconditions.checkArgument(annotations.length == 1, () ->
                String.format("Class %s must be annotated with %s annotation", eventDataClass.getSimpleName(), versionAnnotationType.getSimpleName())
            );
            V versionAnnotation = (V) annotations[0];
            String sinceString;
            String untilString;
            List<String> exceptStringList;
            try {
                // Each element is looked up by name, so any annotation type with since, until or
                // except methods works. An element the annotation lacks becomes null for since and
                // until and an empty list for except.
                try {
                    sinceString = versionAnnotationType.getMethod("since").invoke(versionAnnotation).toString();
                } catch (NoSuchMethodException e) {
                    sinceString = null;
                }
                try {
                    untilString = versionAnnotationType.getMethod("until").invoke(versionAnnotation).toString();
                } catch (NoSuchMethodException e) {
                    untilString = null;
                }
                try {
                    exceptStringList = Arrays.asList((String[]) versionAnnotationType.getMethod("except").invoke(versionAnnotation));
                } catch (NoSuchMethodException e) {
                    exceptStringList = new ArrayList<>();
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflective access or invocation failures are reported as an
                // IllegalStateException naming the annotation and event class.
                throw new IllegalStateException(invalidVersionMessage("Couldn't infer version information", eventDataClass, versionAnnotationType), e);
            }

            // The since version is always parsed and must be valid. until is only parsed when
            // non-empty, so an empty until string means the range has no upper bound.
            T since = parseVersionFunction.apply(sinceString);
            validateVersion("since", since, eventDataClass, versionAnnotationType);

            T until = null;
            if (untilString != null && !untilString.isEmpty()) {
                until = validateVersion("until", parseVersionFunction.apply(untilString), eventDataClass, versionAnnotationType);
            }
            // Every except entry must parse to a valid version; duplicates collapse in the set.
            Set<T> except = exceptStringList.stream()
                .map(exceptString -> validateVersion("except", parseVersionFunction.apply(exceptString), eventDataClass, versionAnnotationType))
                .collect(Collectors.toSet());

            return new VersionRange<>(since, until, except, acceptVersionPredicate);
        }

        private static <V extends Annotation, T extends Version<T>> T validateVersion(String key, T version, Class<? extends EventData> eventDataClass, Class<V> versionAnnotationType) {
            // Throws with a message naming the key, annotation and event class when the parsed
            // version reports itself invalid. Otherwise it returns the version, so callers can
            // validate inline.
            Preconditions.checkState(version.isValid(), () ->
                invalidVersionMessage(String.format("Invalid '%s' version set", key), eventDataClass, versionAnnotationType)
            );
            return version;
        }

        private static <V extends Annotation> String invalidVersionMessage(String message, Class<? extends EventData> eventDataClass, Class<V> versionAnnotationType) {
            return String.format(
                "%s on %s annotation on event data class %s is not valid",
                message,
                versionAnnotationType.getSimpleName(),
                eventDataClass.getSimpleName()
            );
        }

        boolean accepts(T otherVersion) {
            return acceptVersionPredicate.test(this, otherVersion);
        }
    }

    @Override
    public boolean validate(BuildAgentCheckInResponse response) {

        // Every name in both wish lists must be a known standard or custom event type. A single
        // unknown name fails the whole check-in and logs both lists combined.
        if (!response.eventTypesWishList.stream().allMatch(IdeaPluginGate.eventTypesByName::containsKey)
            || !response.customEventTypesWishList.stream().allMatch(IdeaPluginGate.customEventTypesByName::containsKey)
        ) {
            loggingController.warn(
                "Develocity IDE Plugin" + " check-in failed: " +
                "Develocity IDE Plugin" + " declared unknown events. Received was '" + Stream.concat(response.eventTypesWishList.stream(), response.customEventTypesWishList.stream()).collect(Collectors.toList()) + "'"
            );
            return false;
        }
        List<String> eventsNonCompatibleWithBuildAgent = new ArrayList<>();
        List<String> capturedEventsWhosVersionIsUnknownToIdeaPlugin = new ArrayList<>();
        // Only standard event types are checked against versions; custom types need nothing beyond
        // being known.
        response.eventTypesWishList.forEach(eventTypeName -> {
            Class<? extends EventData> requestedEventClass = IdeaPluginGate.eventTypesByName.get(eventTypeName).eventClass();
            Class<? extends EventData> supportedEventClass = resolveSupportedEventClass(requestedEventClass);
            if (supportedEventClass == null) {
                eventsNonCompatibleWithBuildAgent.add(eventTypeName);
            } else {
                // Same tool version, but the agent version is the one the IDE plugin reports
                // knowing, so this checks that the plugin can understand the chosen event class.
                BuildAgentToolVersion targetBuildTool = BuildAgentToolVersion.of(buildAgentToolVersion.toolVersion, response.knownBuildAgentVersion);
                if (!isSupported(supportedEventClass, targetBuildTool)) {
                    capturedEventsWhosVersionIsUnknownToIdeaPlugin.add(supportedEventClass.getSimpleName());
                }
            }
        });

        // Missing compatible events are reported ahead of version mismatches, so when both lists
        // are non-empty only the first warning is logged.
        if (!eventsNonCompatibleWithBuildAgent.isEmpty()) {
            loggingController.warn(
                "Develocity IDE Plugin"
                    + " check-in failed: Develocity IDE Plugin" + " declared events for which no" +
                    " compatible events could be found. Received was '" + eventsNonCompatibleWithBuildAgent + "'"
            );
            return false;
        } else if (!capturedEventsWhosVersionIsUnknownToIdeaPlugin.isEmpty()) {
            loggingController.warn(
                "Develocity IDE Plugin"
                    + " check-in failed: Develocity IDE Plugin" + " doesn't know about the captured event versions. " +
                    "Unknown captured events '" + capturedEventsWhosVersionIsUnknownToIdeaPlugin + "'"
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the requested class when this build supports it, otherwise a supported alternative
     * from the registry, or null when neither exists. Which alternative wins when several qualify
     * is left to findAny on the set.
     */
    private Class<? extends EventData> resolveSupportedEventClass(Class<? extends EventData> requestedEventClass) {
        if (isSupported(requestedEventClass, buildAgentToolVersion)) {
            return requestedEventClass;
        } else if (EventTypeRegistry.alternatives.containsKey(requestedEventClass)) {
            Set<Class<? extends EventData>> capturedEventClasses = EventTypeRegistry.alternatives.get(requestedEventClass);
            // Fall back to any registered alternative that this build agent supports.
            return capturedEventClasses.stream()
                .filter(clazz -> isSupported(clazz, buildAgentToolVersion))
                .findAny()
                .orElse(null);
        }
        return null;
    }

    /**
     * Inclusive on both ends; a range without until has no upper bound.
     */
    private static final BiPredicate<VersionRange<BuildToolVersion>, BuildToolVersion> buildToolRangeMatcher = (versionRange, buildToolVersion) -> {
        return buildToolVersion.isAtLeast(versionRange.since)
            && versionRange.until.map(buildToolVersion::isAtMost).orElse(true);
    };

    /**
     * The upper bound is tested against majorAndMinor() of the version rather than the version
     * itself, while the lower bound uses the value as given.
     */
    private static final BiPredicate<VersionRange<BuildAgentVersion>, BuildAgentVersion> buildAgentRangeMatcher = (versionRange, buildAgentVersion) -> {
        return buildAgentVersion.isAtLeast(versionRange.since)
            && versionRange.until.map(until -> buildAgentVersion.majorAndMinor().isAtMost(until)).orElse(true);
    };

    /**
     * Checks both the GradleVersion and PluginVersion annotations of the class; the build tool
     * check is never skipped from here.
     */
    private static boolean isSupported(Class<? extends EventData> eventDataClass, BuildAgentToolVersion buildAgentToolVersion) {
        return isVersionSupported(
            eventDataClass,
            GradleVersion.class,
            BuildToolVersion::parse,
            PluginVersion.class,
            BuildAgentVersion::parse,
            buildAgentToolVersion,
            false
        );
    }

    private static <T extends Annotation, A extends Annotation> boolean isVersionSupported(
        Class<? extends EventData> eventDataClass,
        Class<T> versionAnnotationTypeT,
        Function<String, BuildToolVersion> parseBuildToolVersionFunction,
        Class<A> versionAnnotationTypeA,
        Function<String, BuildAgentVersion> parseBuildAgentVersionFunction,
        BuildAgentToolVersion buildAgentToolVersion,
        boolean omitBuildToolCheck
    ) {
        // A class without a GradleVersion annotation accepts any tool version. The PluginVersion
        // annotation must be present, otherwise fromAnnotation throws instead of returning false.
        // The agent version is reduced to major and minor before matching.
        return (omitBuildToolCheck || VersionRange.fromAnnotationIfPresent(eventDataClass, versionAnnotationTypeT, parseBuildToolVersionFunction, buildToolRangeMatcher)
            .map(range -> range.accepts(buildAgentToolVersion.toolVersion))
            .orElse(true)) &&
            (VersionRange.fromAnnotation(eventDataClass, versionAnnotationTypeA, parseBuildAgentVersionFunction, buildAgentRangeMatcher)
                .accepts(buildAgentToolVersion.agentVersion.majorAndMinor()));
    }
}
