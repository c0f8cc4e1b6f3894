/*
 * Reads scan capture switches and custom data from a set of system properties, once, at
 * construction. Each capture flag goes through readBooleanFlag, which gives empty when the
 * property is unset, false when it is exactly "false", and true otherwise. The result then becomes
 * the ENABLED_BY_ENV or DISABLED_BY_ENV value of that setting's type. Only resource usage can also
 * be switched off by Gradle version and configuration cache state. Tags, custom values and links
 * are collected in lists and handed on later through forwardTo.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.capture.customdata.CustomDataReader;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.resourceusage.capture.ResourceUsageCapture;
import com.torronix.scan.plugin.internal.service.config.ArtifactTransformCapture;
import com.torronix.scan.plugin.internal.service.config.BackgroundUpload;
import com.torronix.scan.plugin.internal.service.config.FileFingerprintCapture;
import com.torronix.scan.plugin.internal.service.config.LoggingCapture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;

import org.gradle.StartParameter;
import org.gradle.api.internal.StartParameterInternal;
import org.gradle.internal.classpath.Instrumented;

public class BuildScanCaptureSettings {
    /**
     * An empty Optional on these fields means the property was not set. The resource usage field
     * may also hold DISABLED_BY_ENV with no property set, coming from resolveResourceUsageFlag.
     */
    public final Optional<FileFingerprintCapture> captureFileFingerprints;
    public final Optional<LoggingCapture> captureBuildLogging;
    public final Optional<LoggingCapture> captureTestLogging;
    public final Optional<ArtifactTransformCapture> captureArtifactTransforms;
    public final Optional<BackgroundUpload> uploadInBackground;
    public final Optional<ResourceUsageCapture> captureResourceUsage;

    /**
     * Filled by the constructor's CustomDataReader listener in the order entries are reported;
     * duplicates are kept.
     */
    private final List<String> tags = new ArrayList<>();
    private final List<NameValuePair> customValues = new ArrayList<>();
    private final List<NameValuePair> links = new ArrayList<>();

    BuildScanCaptureSettings(BuildAgentVersion gradleVersion, StartParameter startParameter, LoggingController loggingController) {
        Properties systemProperties = Instrumented.systemProperties("com.torronix.scan.plugin.internal.service.f");

        captureFileFingerprints = readBooleanFlag("scan.capture-file-fingerprints", systemProperties).map((Serializable & Function<Boolean, FileFingerprintCapture>) b -> b ? FileFingerprintCapture.ENABLED_BY_ENV : FileFingerprintCapture.DISABLED_BY_ENV);
        captureBuildLogging = readBooleanFlag("scan.capture-build-logging", systemProperties).map((Serializable & Function<Boolean, LoggingCapture>) b -> b ? LoggingCapture.ENABLED_BY_ENV : LoggingCapture.DISABLED_BY_ENV);
        captureTestLogging = readBooleanFlag("scan.capture-test-logging", systemProperties).map((Serializable & Function<Boolean, LoggingCapture>) b -> b ? LoggingCapture.ENABLED_BY_ENV : LoggingCapture.DISABLED_BY_ENV);
        captureArtifactTransforms = readBooleanFlag("scan.capture-artifact-transforms", systemProperties).map((Serializable & Function<Boolean, ArtifactTransformCapture>) b -> b ? ArtifactTransformCapture.ENABLED_BY_ENV : ArtifactTransformCapture.DISABLED_BY_ENV);
        uploadInBackground = readBooleanFlag("scan.uploadInBackground", systemProperties).map((Serializable & Function<Boolean, BackgroundUpload>) b -> b ? BackgroundUpload.ENABLED_BY_ENV : BackgroundUpload.DISABLED_BY_ENV);
        // The property is read first and passed in, so an explicit setting overrides the automatic
        // disabling.
        captureResourceUsage = resolveResourceUsageFlag(
                readBooleanFlag("scan.capture-resource-usage", systemProperties),
                gradleVersion,
                startParameter,
                loggingController
        ).map((Serializable & Function<Boolean, ResourceUsageCapture>) b -> b ? ResourceUsageCapture.ENABLED_BY_ENV : ResourceUsageCapture.DISABLED_BY_ENV);

        CustomDataReader.read(systemProperties, new CustomDataReader.Listener() {
            @Override
            public void tag(String tag) {
                tags.add(tag);
            }

            @Override
            public void value(String name, String value) {
                customValues.add(new NameValuePair(name, value));
            }

            @Override
            public void link(String name, String url) {
                links.add(new NameValuePair(name, url));
            }
        });
    }

    /**
     * Replays all tags first, then all values, then all links, so the interleaving between kinds
     * is not kept; each call replays the full lists again.
     */
    public void forwardTo(CustomDataReader.Listener listener) {
        tags.forEach((Serializable & Consumer<String>) listener::tag);
        customValues.forEach((Serializable & Consumer<NameValuePair>) nvp -> listener.value(nvp.name, nvp.value));
        links.forEach((Serializable & Consumer<NameValuePair>) nvp -> listener.link(nvp.name, nvp.value));
    }

    /**
     * Holds a name with either a custom value or a link URL, depending on which list it sits in.
     */
    private static class NameValuePair {
        final String name;
        final String value;

        NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Three states, so that an absent property can be told apart from an explicit false.
     */
    private enum PropertyState {
        NOT_SET,
        SET_BUT_NOT_FALSE,
        FALSE
    }

    private static Optional<Boolean> readBooleanFlag(String name, Properties systemProperties) {
        switch (readPropertyState(name, systemProperties)) {
            case SET_BUT_NOT_FALSE:
                return Optional.of(true);
            case FALSE:
                return Optional.of(false);
            default:
                return Optional.empty();
        }
    }

    private static PropertyState readPropertyState(String name, Properties systemProperties) {
        if (systemProperties.containsKey(name)) {
            // The comparison is exact and case-sensitive: "false" gives FALSE, while "FALSE", "no"
            // or "true" all give SET_BUT_NOT_FALSE, which readBooleanFlag turns into true.
            return "false".equals(systemProperties.getProperty(name)) ? PropertyState.FALSE : PropertyState.SET_BUT_NOT_FALSE;
        } else {
            return PropertyState.NOT_SET;
        }
    }

    private static Optional<Boolean> resolveResourceUsageFlag(
            Optional<Boolean> sysProp,
            BuildAgentVersion gradleVersion,
            StartParameter startParameter,
            LoggingController loggingController
    ) {
        // A property set either way wins, with no version check and no warning.
        if (sysProp.isPresent()) {
            return sysProp;
        }

        // The cast requires a StartParameterInternal; any other type throws ClassCastException.
        // Example: a version at least MIN_CONFIGURATION_CACHE_CHECK but older than 7.6, with the
        // configuration cache on, logs both warnings and yields false. At 7.6, or with the cache
        // off, the result is empty.
        if (gradleVersion.isAtLeast(GradleVersions.MIN_CONFIGURATION_CACHE_CHECK)
                && gradleVersion.isOlderThan(GradleVersions.GRADLE_7_6)
                && ((StartParameterInternal) startParameter).isConfigurationCache()) {
            loggingController.warn("Resource usage capturing is automatically disabled because the configuration cache is enabled, and Gradle is below version 7.6.");
            loggingController.warn("Please upgrade to Gradle 7.6 or later to enable resource usage capturing, when using the configuration cache.");
            return Optional.of(false);
        }
        return Optional.empty();
    }
}
