/*
 * Runs a Test task's candidate classes on the JUnit Platform inside the current JVM and turns the
 * launcher's events into calls on Gradle's TestResultProcessor. execute turns class files into
 * class names, opens two suites and runs the launcher with a Reporter. The Reporter opens and
 * closes class and method descriptors, using each JUnit unique id as the Gradle test id. It also
 * swaps System.out to capture each method's prints. The launcher runs on the calling thread, so
 * every class and method event arrives before execute completes the two suites.
 */
package com.torronix.develocity.agent.gradle;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gradle.api.internal.tasks.testing.DefaultTestClassDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestMethodDescriptor;
import org.gradle.api.internal.tasks.testing.DefaultTestOutputEvent;
import org.gradle.api.internal.tasks.testing.DefaultTestSuiteDescriptor;
import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.TestFailure;
import org.gradle.api.tasks.testing.TestOutputEvent;
import org.gradle.api.tasks.testing.TestResult;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * The host's part for a Test task: Gradle forks test workers from modules gradle-api does not
 * hold, so the example sets this executer on its Test task (Test.setTestExecuter, the hook the
 * plugin's own test acceleration uses). It runs the task's candidate classes with the JUnit
 * Platform in this JVM and reports to Gradle as a test worker does: the task's root suite, one
 * executor suite, then each class and test, with what the test printed and its failure.
 */
final class InProcessTestExecuter implements TestExecuter<JvmTestExecutionSpec> {

    @Override
    public void execute(JvmTestExecutionSpec spec, TestResultProcessor processor) {
        // Only top-level classes are kept: directories and paths containing '$' (nested or
        // anonymous classes) are skipped. For example, sample/selection/AdditionSample.class
        // becomes sample.selection.AdditionSample.
        List<String> classNames = new ArrayList<>();
        spec.getCandidateClassFiles().visit(file -> {
            String path = file.getRelativePath().getPathString();
            if (!file.isDirectory() && path.endsWith(".class") && !path.contains("$")) {
                classNames.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
            }
        });
        // Fixed ids for the two suites. The executor suite is started with root as its parent, and
        // classes with executor as theirs, so the processor sees root, executor, class, method.
        String root = "root";
        String executor = "executor";
        processor.started(new DefaultTestSuiteDescriptor(root, "Gradle Test Run " + spec.getIdentityPath()), new TestStartEvent(System.currentTimeMillis()));
        processor.started(new DefaultTestSuiteDescriptor(executor, "Gradle Test Executor 1"), new TestStartEvent(System.currentTimeMillis(), root));
        // With no candidate classes the request gets no selectors, and only the two suites are
        // reported.
        LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
        classNames.forEach(name -> request.selectors(DiscoverySelectors.selectClass(name)));
        // The launcher calls the Reporter synchronously, so the completions below come after every
        // test event.
        LauncherFactory.create().execute(request.build(), new Reporter(processor, executor));
        processor.completed(executor, new TestCompleteEvent(System.currentTimeMillis()));
        processor.completed(root, new TestCompleteEvent(System.currentTimeMillis()));
    }

    /**
     * Does nothing: the run happens inside execute on the caller's thread, and a started launch
     * goes on to its end.
     */
    @Override
    public void stopNow() {
    }

    /**
     * Maps launcher callbacks to processor calls. It keys everything by TestIdentifier unique id,
     * so the started, output, failure and completed calls for one test share an id.
     */
    private static final class Reporter implements TestExecutionListener {
        private final TestResultProcessor processor;
        private final String executor;
        /**
         * Unique ids of the class containers reported as started, mapped to their class names.
         * executionFinished uses it to complete classes without a result type.
         */
        private final Map<String, String> classIds = new HashMap<>();
        /**
         * The System.out that was in place when the Reporter was built; it is put back after each
         * method's capture.
         */
        private final PrintStream stdout = System.out;
        /**
         * Capture buffer for the method now running. A new one is made on every method start, so
         * it holds one method's output and relies on methods not running at once.
         */
        private ByteArrayOutputStream output;

        Reporter(TestResultProcessor processor, String executor) {
            this.processor = processor;
            this.executor = executor;
        }

        @Override
        public void executionStarted(TestIdentifier test) {
            long now = System.currentTimeMillis();
            // Containers with a class source become class descriptors under the executor suite.
            // Engine roots and sources that are neither class nor method are never started in
            // Gradle.
            if (test.getSource().orElse(null) instanceof ClassSource) {
                String className = ((ClassSource) test.getSource().get()).getClassName();
                classIds.put(test.getUniqueId(), className);
                processor.started(new DefaultTestClassDescriptor(test.getUniqueId(), className), new TestStartEvent(now, executor));
            } else if (test.getSource().orElse(null) instanceof MethodSource) {
                MethodSource method = (MethodSource) test.getSource().get();
                // The parent is the method's JUnit parent id, which is the class container's id
                // opened above. Without a parent id it falls back to the executor suite.
                processor.started(new DefaultTestMethodDescriptor(test.getUniqueId(), method.getClassName(), method.getMethodName()),
                    new TestStartEvent(now, test.getParentId().orElse(executor)));
                output = new ByteArrayOutputStream();
                // Autoflush is on, so each println reaches the buffer at once. Prints from any
                // thread land here until the stream is restored.
                System.setOut(new PrintStream(output, true));
            }
        }

        @Override
        public void executionSkipped(TestIdentifier test, String reason) {
            // The platform reports a skipped test only through this callback, without started or
            // finished. A skipped method is therefore started here, its capture is undone at once,
            // and it is completed as SKIPPED. Skipped classes are not reported at all.
            if (test.getSource().orElse(null) instanceof MethodSource) {
                executionStarted(test);
                System.setOut(stdout);
                processor.completed(test.getUniqueId(), new TestCompleteEvent(System.currentTimeMillis(), TestResult.ResultType.SKIPPED));
            }
        }

        @Override
        public void executionFinished(TestIdentifier test, TestExecutionResult result) {
            // Classes are recognised by the map filled on start. Anything that is neither a class
            // nor a method was never started in Gradle, so it is not finished either.
            boolean isClass = classIds.containsKey(test.getUniqueId());
            if (!isClass && !(test.getSource().orElse(null) instanceof MethodSource)) {
                return;
            }
            if (!isClass) {
                // The original stream is restored before any processor call. Captured text is sent
                // as one StdOut event, decoded as UTF-8, only when the method printed something.
                System.setOut(stdout);
                if (output.size() > 0) {
                    processor.output(test.getUniqueId(), new DefaultTestOutputEvent(TestOutputEvent.Destination.StdOut, output.toString(StandardCharsets.UTF_8)));
                }
            }
            // The failure is reported before the completion that closes the test. Any status other
            // than SUCCESSFUL, ABORTED included, maps to FAILURE.
            result.getThrowable().ifPresent(failure -> processor.failure(test.getUniqueId(), TestFailure.fromTestFrameworkFailure(failure)));
            TestResult.ResultType type = result.getStatus() == TestExecutionResult.Status.SUCCESSFUL ? TestResult.ResultType.SUCCESS : TestResult.ResultType.FAILURE;
            // Classes are completed without a result type; methods carry the type mapped above.
            processor.completed(test.getUniqueId(), isClass ? new TestCompleteEvent(System.currentTimeMillis()) : new TestCompleteEvent(System.currentTimeMillis(), type));
        }
    }
}
