package com.torronix.develocity.agent.gradle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.gradle.api.internal.tasks.testing.DefaultTestClassDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestFailure;
import org.gradle.api.internal.tasks.testing.DefaultTestMethodDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter;
import org.gradle.api.tasks.testing.TestResult;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * The host's stand-in for Gradle's test workers, which cannot be forked under ProjectBuilder: runs
 * the given test classes with the JUnit Platform in this JVM, honouring the task's
 * "Class.method" include filter, and reports to the task's result processor.
 */
final class InProcessTestExecuter implements TestExecuter<JvmTestExecutionSpec> {

    private final List<String> testClasses;
    private final AtomicLong ids = new AtomicLong();

    InProcessTestExecuter(List<String> testClasses) {
        this.testClasses = testClasses;
    }

    @Override
    public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
        Object rootId = ids.incrementAndGet();
        processor.started(new DefaultTestSuiteDescriptor(rootId, spec.getPath()), new TestStartEvent(System.currentTimeMillis()));
        Map<String, Object> gradleIds = new HashMap<>();
        TestExecutionListener listener = new TestExecutionListener() {
            @Override
            public void executionStarted(TestIdentifier test) {
                Object parentId = test.getParentId().map(gradleIds::get).orElse(null);
                Object id = ids.incrementAndGet();
                if (test.getSource().orElse(null) instanceof ClassSource) {
                    gradleIds.put(test.getUniqueId(), id);
                    processor.started(new DefaultTestClassDescriptor(id, ((ClassSource) test.getSource().get()).getClassName()), new TestStartEvent(System.currentTimeMillis(), rootId));
                } else if (test.getSource().orElse(null) instanceof MethodSource) {
                    MethodSource method = (MethodSource) test.getSource().get();
                    gradleIds.put(test.getUniqueId(), id);
                    processor.started(new DefaultTestMethodDescriptor(id, method.getClassName(), method.getMethodName()), new TestStartEvent(System.currentTimeMillis(), parentId));
                }
            }

            @Override
            public void executionFinished(TestIdentifier test, TestExecutionResult result) {
                Object id = gradleIds.get(test.getUniqueId());
                if (id == null) {
                    return;
                }
                result.getThrowable().ifPresent(failure -> processor.failure(id, DefaultTestFailure.fromTestFrameworkFailure(failure, null)));
                TestResult.ResultType type = result.getStatus() == TestExecutionResult.Status.ABORTED ? TestResult.ResultType.SKIPPED : null;
                processor.completed(id, new TestCompleteEvent(System.currentTimeMillis(), type));
            }
        };
        LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors(spec)).build(), listener);
        processor.completed(rootId, new TestCompleteEvent(System.currentTimeMillis()));
    }

    private List<DiscoverySelector> selectors(JvmTestExecutionSpec spec) {
        List<DiscoverySelector> selectors = new ArrayList<>();
        for (String pattern : filter(spec).getIncludePatterns()) {
            int dot = pattern.lastIndexOf('.');
            selectors.add(DiscoverySelectors.selectMethod(pattern.substring(0, dot), pattern.substring(dot + 1)));
        }
        if (selectors.isEmpty()) {
            testClasses.forEach(name -> selectors.add(DiscoverySelectors.selectClass(name)));
        }
        return selectors;
    }

    private static DefaultTestFilter filter(JvmTestExecutionSpec spec) {
        try {
            Field field = spec.getTestFramework().getClass().getDeclaredField("filter");
            field.setAccessible(true);
            return (DefaultTestFilter) field.get(spec.getTestFramework());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void stopNow() {
    }
}
