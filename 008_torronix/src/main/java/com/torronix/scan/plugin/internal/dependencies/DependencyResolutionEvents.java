/*
 * Registers start and finish handlers for configuration resolution operations. On start, it
 * numbers the resolution, sends a repository event the first time each repository id appears in
 * the build, attaches the resolution to the operation and sends the started event. On finish, it
 * takes the attached resolution back, builds the graph, sends any new store data and then the
 * finished event. The graph must be built first so its ids exist in the store, and the data must
 * go out before the graph that refers to it.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_2;
import com.torronix.scan.eventmodel.Repository_1_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;

/**
 * Turns Gradle's configuration resolutions into the scan's resolution events: the configuration
 * and its repositories when it starts; when it finishes, the data its graph is made of (what the
 * build had not sent yet) and then the graph.
 */
public final class DependencyResolutionEvents {

    /**
     * State shared by every resolution of the build lives in these locals, which the handlers
     * capture: the store, the repository ids and the resolution counter. The one-element array
     * lets the lambda increment a counter that a captured local could not otherwise be reassigned
     * to.
     */
    public static void register(EventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        DependencyStore store = new DependencyStore(exceptionDataStore);
        DependencyGraphBuilder builder = new DependencyGraphBuilder(store, new ConstraintDetector(), new VariantExtractor());
        Map<String, Long> repositoryIds = new HashMap<>();
        long[] lastId = {0};

        operations.forType(ResolveConfigurationDependenciesBuildOperationType.class)
            .onStart((context, details) -> {
                // Pre-increment makes resolution ids start at 1: the first resolution gets 1 and
                // the next gets 2.
                Resolution resolution = new Resolution(++lastId[0]);
                for (ResolveConfigurationDependenciesBuildOperationType.Repository repository : details.getRepositories()) {
                    Long id = repositoryIds.get(repository.getId());
                    if (id == null) {
                        // Repository ids count from 1 in the order they are first seen; with two
                        // repositories already known, a new one gets 3. The repository event goes
                        // out only on that first sighting, so each repository is sent once per
                        // build.
                        id = (long) repositoryIds.size() + 1;
                        repositoryIds.put(repository.getId(), id);
                        eventSink.send(context.startTime(), new Repository_1_0(id, repository.getType(), repository.getName(), scanValues(repository.getProperties())));
                    }
                    // Every repository of this resolution is listed, including those already sent,
                    // in the order the details give them, because the LinkedHashMap keeps
                    // insertion order.
                    resolution.repositories.put(repository.getId(), id);
                }
                // onFinish requires this Resolution back from the same context, so it has to be
                // attached here on start.
                context.attach(resolution);
                eventSink.send(context.startTime(), new ConfigurationResolutionStarted_1_2(
                    resolution.id,
                    details.getBuildPath(),
                    details.getProjectPath(),
                    details.getConfigurationName(),
                    details.getConfigurationDescription(),
                    details.isConfigurationVisible(),
                    details.isConfigurationTransitive(),
                    new ArrayList<>(resolution.repositories.values())
                ));
            })
            .onFinish((context, details, result, failure) -> {
                Resolution resolution = context.require(Resolution.class);
                // The result may be null; it is wrapped in an Optional and handed over together
                // with the failure.
                DependencyGraph graph = builder.buildGraph(resolution.id, context.endTime(), resolution.repositories, eventSink, Optional.ofNullable(result), failure);
                // Sends the values the store gave ids while this graph was built and that have not
                // been sent yet. newData returns null when there are none.
                eventSink.sendIfPresent(context.endTime(), store.newData());
                graph.emit();
            });
    }

    /**
     * The scan holds strings, numbers, booleans, lists and maps: other values (a repository's URL,
     * its artifact patterns' files) are kept as their text; null values are left out.
     */
    @SuppressWarnings("unchecked")
    private static <T> T scanValues(Object value) {
        // Map keys become strings and null values are dropped. Nested maps and collections are
        // converted recursively, so a list of files becomes a list of their texts.
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> {
                if (v != null) {
                    map.put(String.valueOf(k), scanValues(v));
                }
            });
            return (T) map;
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(scanValues(v)));
            return (T) list;
        } else if (value instanceof Long || value instanceof Integer || value instanceof Boolean) {
            return (T) value;
        }
        // Only map values are filtered for null, so a null element of a collection reaches this
        // line and becomes the text "null".
        return (T) String.valueOf(value);
    }

    /**
     * Per-resolution state carried from start to finish through the operation context: the
     * resolution id, and its repositories mapped from Gradle's id to the scan's id.
     */
    private static final class Resolution {
        final long id;
        final Map<String, Long> repositories = new LinkedHashMap<>();

        Resolution(long id) {
            this.id = id;
        }
    }

    private DependencyResolutionEvents() {
    }
}
