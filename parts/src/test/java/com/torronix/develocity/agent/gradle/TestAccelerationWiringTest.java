/*
 * Exercises the plugin's test acceleration wiring in an in-process example build that is started
 * fresh in a JUnit temporary directory, has the plugin applied and has Test tasks registered and
 * run through runTask. Two tests switch a task to JUnit 4 and check how the distribution and
 * selection settings on that task's extension either fail the run or fall back. The third test
 * starts a local broker on a free port and runs the websocket check task against it, then runs it
 * again after stopping the broker. Failure messages are read from the innermost throwable of the
 * thrown chain, which rootCause finds.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.testtask.TestAccelerationTestTasks;
import com.torronix.enterprise.gradleplugin.testselection.internal.TestDistributionWebSocketCheck;
import com.torronix.stub.broker.BrokerStub;

import java.io.File;
import java.net.URI;

import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.tasks.testing.Test;
import org.junit.jupiter.api.io.TempDir;
import ratpack.server.RatpackServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The test acceleration wiring from the plugin's start (008 RootProjectTestAcceleration, 011
 * TestAccelerationFactory and TestAccelerationTaskConfigurer): the Test tasks' extension, the
 * configurer's rules, and the diagnostic task.
 */
class TestAccelerationWiringTest {

    /**
     * JUnit gives each test method its own directory, and start() places the project and the
     * Gradle user home inside it, so no two tests share either.
     */
    @TempDir
    File dir;

    private GradleBuildExample start() {
        return GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
    }

    @org.junit.jupiter.api.Test
    void testAccelerationWithoutJUnitPlatformFailsTheTask() {
        GradleBuildExample build = start();
        build.applyPlugin();
        DevelocityTestConfiguration distributed = junit4Tests(build, "junit4Test");
        distributed.testDistribution(distribution -> distribution.getEnabled().set(true));

        // With distribution on and no fallback, a JUnit 4 task must fail; the check is on the end
        // of the cause chain because the assertion accepts any Exception type.
        Exception failure = assertThrows(Exception.class, () -> build.runTask("junit4Test"));
        assertEquals("Test Distribution only supports JUnit Platform.", rootCause(failure).getMessage());

        // With both features on, their fallbacks must agree.
        DevelocityTestConfiguration both = junit4Tests(build, "bothTest");
        both.testDistribution(distribution -> {
            distribution.getEnabled().set(true);
            distribution.getFallbackToRegularExecutionOnMissingPrerequisites().set(true);
        });
        // Selection is switched on here, but its fallback is not set, while the distribution
        // fallback is true; the two values differ, so the run fails with a message that names the
        // distribution value first.
        both.predictiveTestSelection(selection -> selection.getEnabled().set(true));

        failure = assertThrows(Exception.class, () -> build.runTask("bothTest"));
        // The check uses startsWith rather than equals because the message continues past the
        // distribution value; failure::toString supplies the full exception text only when the
        // assertion fails.
        assertTrue(rootCause(failure).getMessage().startsWith("Inconsistent values for develocity.testDistribution.fallbackToRegularExecutionOnMissingPrerequisites (true)"),
            failure::toString);
    }

    @org.junit.jupiter.api.Test
    void testAccelerationWithFallbackLeavesJUnit4TasksOnTheirOwnExecuter() {
        GradleBuildExample build = start();
        build.applyPlugin();
        DevelocityTestConfiguration distributed = junit4Tests(build, "junit4Test");
        distributed.testDistribution(distribution -> {
            distribution.getEnabled().set(true);
            distribution.getFallbackToRegularExecutionOnMissingPrerequisites().set(true);
        });

        // Only the executer chosen for the task is checked afterwards, so a failed test run is
        // tolerated here.
        try {
            build.runTask("junit4Test");
        } catch (RuntimeException e) {
            // the example's tests include a failing one
        }
        Test test = (Test) build.rootProject.getTasks().getByName("junit4Test");
        // With the fallback on, the JUnit 4 task is expected to keep an in-process executer
        // instead of being handed to distribution.
        assertTrue(TestAccelerationTestTasks.of(test).createTestExecuter() instanceof InProcessTestExecuter);
    }

    /**
     * Registers a Test task under the given name, switches it to JUnit 4 with useJUnit and returns
     * the configuration extension that the plugin put on the task.
     */
    private static DevelocityTestConfiguration junit4Tests(GradleBuildExample build, String name) {
        build.registerTests(name);
        Test test = (Test) build.rootProject.getTasks().getByName(name);
        test.useJUnit();
        return test.getExtensions().getByType(DevelocityTestConfiguration.class);
    }

    @org.junit.jupiter.api.Test
    void webSocketCheckPingsTheEchoOfTheDevelocityServer() throws Exception {
        // Port 0 lets the broker bind any free port, and the real port is read back with
        // getBindPort to build the server URL.
        RatpackServer broker = BrokerStub.start(0, new File(dir, "broker").toPath());
        try {
            GradleBuildExample build = start();
            String server = "http://localhost:" + broker.getBindPort();
            build.applyPlugin().getServer().set(server);
            // The root project's afterEvaluate hooks, as Gradle runs them once the build script ran.
            ProjectInternal root = (ProjectInternal) build.rootProject;
            root.getProjectEvaluationBroadcaster().afterEvaluate(root, root.getState());

            // Once the hooks have run, the check task's server must equal the URL that was given
            // to the plugin.
            TestDistributionWebSocketCheck check = (TestDistributionWebSocketCheck) build.rootProject.getTasks().getByName("testDistributionWebSocketCheck");
            assertEquals(URI.create(server), check.getServer().get());
            // Two pings 100 ms apart, with the interval written as an ISO-8601 duration, keep the
            // run short.
            check.setPingCountAsString("2");
            check.setIntervalAsString("PT0.1S");
            build.runTask("testDistributionWebSocketCheck");

            // Stopping the broker before the second run makes the check fail, which shows that the
            // task really contacts the server; the stop in finally covers an earlier failed
            // assertion.
            broker.stop();
            assertThrows(Exception.class, () -> build.runTask("testDistributionWebSocketCheck"));
        } finally {
            broker.stop();
        }
    }

    /**
     * Follows getCause until it returns null and returns the last throwable; a failure that has no
     * cause is returned as it is.
     */
    private static Throwable rootCause(Throwable failure) {
        Throwable cause = failure;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }
}
