package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.annotations.AnnotationProcessorCollector;
import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.capture.deprecation.StackTraceRecorder;
import com.torronix.scan.plugin.internal.capture.plugin.info.PluginInfo;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.testreporting.TestEventListener;
import com.torronix.scan.plugin.internal.time.clock.Clock;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.Consumer;

/**
 * What the capturers of one build are created with: the worker they run on, the sink of the
 * scan's events, Gradle's services and the build's environment.
 */
final class BuildContext {

    final Worker worker;
    final BuildEventSink eventSink;
    final BuildServices gradleServices;
    final Environment environment;
    final CaptureState captureState;
    /**
     * The build's clock, and where the scan's listener of test acceleration goes (the build's
     * state, from which the test tasks take it).
     */
    final Clock clock;
    final Consumer<TestEventListener> testEvents;
    /**
     * The develocity extension's settings, of which the capture settings are read as the events
     * are written.
     */
    final LazyConfiguration configuration;

    BuildContext(Worker worker, BuildEventSink eventSink, BuildServices gradleServices, Environment environment, CaptureState captureState,
                 Clock clock, Consumer<TestEventListener> testEvents, LazyConfiguration configuration) {
        this.worker = worker;
        this.eventSink = eventSink;
        this.gradleServices = gradleServices;
        this.environment = environment;
        this.captureState = captureState;
        this.clock = clock;
        this.testEvents = testEvents;
        this.configuration = configuration;
    }

    /**
     * What the capturers of one build share.
     */
    static final class CaptureState {
        final PluginInfo pluginInfo;
        /**
         * The annotation processors the compilations ran, sent at the end of the build.
         */
        final AnnotationProcessorCollector annotationProcessors;
        /**
         * The builds' root project directories, written for the Artifact Cache at the end of the
         * build.
         */
        final ArtifactCacheProjectRegistry artifactCacheProjectRegistry;
        /**
         * The stack traces of deprecated usages, their frames and fragments sent at the end of the
         * build.
         */
        final StackTraceRecorder stackTraces;

        CaptureState(PluginInfo pluginInfo, AnnotationProcessorCollector annotationProcessors,
                     ArtifactCacheProjectRegistry artifactCacheProjectRegistry, StackTraceRecorder stackTraces) {
            this.pluginInfo = pluginInfo;
            this.annotationProcessors = annotationProcessors;
            this.artifactCacheProjectRegistry = artifactCacheProjectRegistry;
            this.stackTraces = stackTraces;
        }
    }

    static final class Environment {
        final BuildAgentVersion gradleVersion;
        /**
         * The roots files are referred to from: the build's directory, the Gradle user home, the
         * user home.
         */
        final FileRefRoots fileRefs;

        Environment(BuildAgentVersion gradleVersion, FileRefRoots fileRefs) {
            this.gradleVersion = gradleVersion;
            this.fileRefs = fileRefs;
        }
    }
}
