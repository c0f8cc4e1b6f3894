/*
 * Reports the configuration cache fingerprint check as a started event and, when the check returns
 * a result, a finished event carrying its status and invalidation reasons. The finish callback
 * first maps Gradle's check status to the event model's status. For INVALID it then converts the
 * build-level reasons, and for PARTIAL the project-level reasons, reducing each reason to its
 * message text. Every other status sends empty lists for both. A finish without a result emits no
 * finished event, so a started event can stand without a matching finish.
 */
package com.torronix.scan.plugin.internal.events.configurationcache;

import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintFinished_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintStarted_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheBuildInvalidationReasons_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheCheckFingerprintStatus_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheProjectInvalidationReasons_1_0;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.gradle.operations.configuration.ConfigurationCacheCheckFingerprintBuildOperationType;

public final class ConfigurationCacheFingerprintEvents {

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operationRegistry) {
        operationRegistry.forType(
            ConfigurationCacheCheckFingerprintBuildOperationType.class
        ).onStart(
            (OperationStartCallback<ConfigurationCacheCheckFingerprintBuildOperationType.Details> & Serializable) (context, details) ->
                eventSink.emit(context.startTime(), new ConfigurationCacheCheckFingerprintStarted_1_0())
        ).onFinish(
            (FinishListener<ConfigurationCacheCheckFingerprintBuildOperationType.Details, ConfigurationCacheCheckFingerprintBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // With no result there is no status to report, so the finished event is skipped
                // and the started event stays unpaired.
                if (result == null) {
                    return;
                }
                ConfigurationCacheCheckFingerprintStatus_1 status = toFingerprintStatus(result.getStatus());
                // Both lists start empty, so NOT_FOUND, VALID and UNKNOWN report no reasons, and
                // at most one of the two lists is ever filled.
                List<ConfigurationCacheBuildInvalidationReasons_1_0> buildReasons = Collections.emptyList();
                List<ConfigurationCacheProjectInvalidationReasons_1_0> projectReasons = Collections.emptyList();
                // The switch is on the mapped status, so a Gradle status that maps to UNKNOWN
                // matches no case and keeps the empty lists.
                switch (status) {
                    case INVALID:
                        // Each build entry becomes one event entry holding its build path and its
                        // reason messages in order; for example, one build with two reasons yields
                        // one entry with two strings.
                        buildReasons = result.getBuildInvalidationReasons().stream()
                            .map((Function<ConfigurationCacheCheckFingerprintBuildOperationType.BuildInvalidationReasons, ConfigurationCacheBuildInvalidationReasons_1_0> & Serializable) r -> {
                                List<String> reasons = r.getInvalidationReasons().stream()
                                    .map((Function<ConfigurationCacheCheckFingerprintBuildOperationType.FingerprintInvalidationReason, String> & Serializable) ConfigurationCacheCheckFingerprintBuildOperationType.FingerprintInvalidationReason::getMessage)
                                    .collect(Collectors.toList());
                                return new ConfigurationCacheBuildInvalidationReasons_1_0(r.getBuildPath(), reasons);
                            })
                            .collect(Collectors.toList());
                        // Without this break, INVALID would fall into the PARTIAL branch and also
                        // fill the project reasons.
                        break;
                    case PARTIAL:
                        // Project entries keep both the build path and the project path, so
                        // reasons from projects with the same path in different builds stay apart.
                        projectReasons = result.getProjectInvalidationReasons().stream()
                            .map((Function<ConfigurationCacheCheckFingerprintBuildOperationType.ProjectInvalidationReasons, ConfigurationCacheProjectInvalidationReasons_1_0> & Serializable) r -> {
                                List<String> reasons = r.getInvalidationReasons().stream()
                                    .map((Function<ConfigurationCacheCheckFingerprintBuildOperationType.FingerprintInvalidationReason, String> & Serializable) ConfigurationCacheCheckFingerprintBuildOperationType.FingerprintInvalidationReason::getMessage)
                                    .collect(Collectors.toList());
                                return new ConfigurationCacheProjectInvalidationReasons_1_0(r.getBuildPath(), r.getProjectPath(), reasons);
                            })
                            .collect(Collectors.toList());
                }
                // The finished event is stamped with the operation's end time.
                eventSink.emit(context.endTime(),
                    new ConfigurationCacheCheckFingerprintFinished_1_0(status, buildReasons, projectReasons)
                );
            }
        );
    }

    /**
     * Translates each known Gradle status to the event model's status one for one; any other
     * constant maps to UNKNOWN instead of failing.
     */
    private static ConfigurationCacheCheckFingerprintStatus_1 toFingerprintStatus(ConfigurationCacheCheckFingerprintBuildOperationType.CheckStatus status) {
        switch (status) {
            case NOT_FOUND:
                return ConfigurationCacheCheckFingerprintStatus_1.NOT_FOUND;
            case INVALID:
                return ConfigurationCacheCheckFingerprintStatus_1.INVALID;
            case PARTIAL:
                return ConfigurationCacheCheckFingerprintStatus_1.PARTIAL;
            case VALID:
                return ConfigurationCacheCheckFingerprintStatus_1.VALID;
            default:
                return ConfigurationCacheCheckFingerprintStatus_1.UNKNOWN;
        }
    }

}
