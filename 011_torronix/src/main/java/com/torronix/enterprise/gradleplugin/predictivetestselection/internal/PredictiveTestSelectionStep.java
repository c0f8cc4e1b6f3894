package com.torronix.enterprise.gradleplugin.predictivetestselection.internal;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;
import com.torronix.enterprise.testacceleration.client.listener.TestAccelerationListenerAdapter;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;
import com.torronix.enterprise.testacceleration.client.selection.SelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionResult;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionStartedEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.logging.Logger;
import org.junit.platform.engine.TestSource;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Asks the selection server which of a Test task's candidate classes to run. The candidates' test
 * classes are discovered with the JUnit Platform launcher on the task's test runtime classpath; the
 * test plan (one id per test class), the must-run classes and the task's input files (its classpath
 * directories, by {@link TestTargetInputs}) go to the client's selection service; the classes of the
 * answer's filtered plan run. When the server makes no selection, every candidate runs.
 */
public final class PredictiveTestSelectionStep {

    private PredictiveTestSelectionStep() {
    }

    /**
     * The test classes of the candidate set that should run (all of them when the mode runs
     * everything); the selection's start and end are told to the listener. The test target is named
     * by the project it belongs to (the root project's name) and the task's path.
     */
    public static Set<String> select(TestAccelerationClient client, PredictiveTestSelectionConfig config,
                                     JvmTestExecutionSpec spec, Set<String> candidateClasses, String rootProjectName,
                                     String testTaskPath, Logger logger, TestAccelerationListenerAdapter listener) {
        if (candidateClasses.isEmpty()) {
            return candidateClasses;
        }
        // Throws the client's user-data exception when no selection server is configured.
        PredictiveTestSelectionService service = client.predictiveTestSelection();

        Map<TestIdentifier, String> classesById = new HashMap<>();
        Set<TestIdentifier> mustRun = new HashSet<>();
        discover(spec, candidateClasses, config, classesById, mustRun);

        PredictiveTestSelectionService.SelectionMode mode = PredictiveTestSelectionService.SelectionMode.of(config.getModeResolved());
        Optional<PredictiveTestSelectionService.SelectionProfile> profile = config.getProfileResolved().map(p -> PredictiveTestSelectionService.SelectionProfile.valueOf(p.name()));
        listener.onTestSelectionStarted(new TestSelectionStartedEvent(mode));
        Result<SelectionResult, SelectionErrorType> result;
        try {
            result = service.selectTests(
                client.clientInfo().getToolType(),
                rootProjectName,
                testTaskPath,
                TestPlan.create(classesById.keySet()),
                TestTargetInputs.of(directories(spec.getClasspath())),
                config.getRequestTimeoutResolved(),
                false,
                mustRun,
                config.getAlwaysSelectFlakyTestsResolved(),
                mode,
                profile,
                config.getDebugResolved(),
                logger::warn,
                false
            );
        } catch (IOException | ExecutionException | TimeoutException e) {
            // A request that failed in the client (not an answer of the server's).
            listener.onTestSelectionFinished(TestSelectionFinishedEvent.failed(e instanceof ExecutionException ? SelectionErrorType.SERVICE_INTERNAL_ERROR : SelectionErrorType.BUILD_AGENT_NETWORK_UNAVAILABLE, e, profile));
            logger.warn("Predictive Test Selection: no tests were selected for {} ({}), all tests run.", testTaskPath, e.getMessage());
            return candidateClasses;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }

        if (result.isRight()) {
            listener.onTestSelectionFinished(TestSelectionFinishedEvent.failed(result.getRight(), null, profile));
            logger.warn("Predictive Test Selection: no tests were selected for {} because {}, all tests run.", testTaskPath, result.getRight().getDescription());
            return candidateClasses;
        }
        SelectionResult selection = result.getLeft();
        listener.onTestSelectionFinished(TestSelectionFinishedEvent.selected(TestSelectionResult.of(selection), selection.getSelectionProfile()));
        Set<String> selected = new LinkedHashSet<>(candidateClasses);
        // Candidates without tests on the platform are not part of the plan: they stay, and run nothing.
        selected.removeAll(classesById.values());
        selection.getFilteredTestPlans().getMergedTestIds().forEach(id -> selected.add(classesById.getOrDefault(id, id.getLastSegment())));
        logger.lifecycle("Predictive Test Selection: {} of {} test classes of {} selected", selection.getSelectedTestCount(), selection.getSelectedTestCount() + selection.getNotSelectedTestCount(), testTaskPath);
        return selected;
    }

    /**
     * The test classes among the candidates, by their class-level id, and those that must run (by
     * name, {@code *} matching any characters, or carrying a must-run annotation on the class or a method).
     */
    private static void discover(JvmTestExecutionSpec spec, Set<String> candidateClasses, PredictiveTestSelectionConfig config,
                                 Map<TestIdentifier, String> classesById, Set<TestIdentifier> mustRun) {
        List<Pattern> mustRunClasses = config.getMustRunClassesResolved().stream()
            .map(name -> Pattern.compile(Arrays.stream(name.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"))))
            .collect(Collectors.toList());
        Set<String> mustRunAnnotations = config.getMustRunAnnotationClassesResolved();

        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (URLClassLoader classLoader = new URLClassLoader(urls(spec), PredictiveTestSelectionStep.class.getClassLoader())) {
            thread.setContextClassLoader(classLoader);
            LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
            candidateClasses.forEach(name -> request.selectors(DiscoverySelectors.selectClass(name)));
            org.junit.platform.launcher.TestPlan plan = LauncherFactory.create().discover(request.build());
            plan.getRoots().stream().flatMap(root -> plan.getChildren(root).stream()).forEach(test -> {
                TestSource source = test.getSource().orElse(null);
                if (!(source instanceof ClassSource)) {
                    return;
                }
                ClassSource classSource = (ClassSource) source;
                TestIdentifier id = TestIdentifier.of(test.getUniqueId());
                classesById.put(id, classSource.getClassName());
                if (mustRunClasses.stream().anyMatch(pattern -> pattern.matcher(classSource.getClassName()).matches())
                    || !mustRunAnnotations.isEmpty() && carriesAnnotation(classSource.getJavaClass(), mustRunAnnotations)) {
                    mustRun.add(id);
                }
            });
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static boolean carriesAnnotation(Class<?> testClass, Set<String> annotationNames) {
        List<Annotation> annotations = new ArrayList<>(Arrays.asList(testClass.getAnnotations()));
        for (Method method : testClass.getDeclaredMethods()) {
            annotations.addAll(Arrays.asList(method.getAnnotations()));
        }
        return annotations.stream().anyMatch(annotation -> annotationNames.contains(annotation.annotationType().getName()));
    }

    private static URL[] urls(JvmTestExecutionSpec spec) {
        List<URL> urls = new ArrayList<>();
        for (Iterable<? extends File> files : Arrays.asList(spec.getClasspath(), spec.getModulePath())) {
            for (File file : files) {
                try {
                    urls.add(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return urls.toArray(new URL[0]);
    }

    private static List<File> directories(Iterable<? extends File> classpath) {
        List<File> directories = new ArrayList<>();
        classpath.forEach(file -> {
            if (file.isDirectory()) {
                directories.add(file);
            }
        });
        return directories;
    }
}
