package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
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

    @TempDir
    File dir;

    private GradleBuildExample start() {
        return GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
    }

    @org.junit.jupiter.api.Test
    void testDistributionWithoutJUnitPlatformFailsTheTaskUnlessItFallsBack() {
        GradleBuildExample build = start();
        build.applyPlugin();
        build.registerTests("junit4Test");
        Test test = (Test) build.rootProject.getTasks().getByName("junit4Test");
        test.useJUnit();
        test.getExtensions().getByType(DevelocityTestConfiguration.class).testDistribution(distribution -> distribution.getEnabled().set(true));

        Exception failure = assertThrows(Exception.class, () -> build.runTask("junit4Test"));
        assertTrue(rootCause(failure).getMessage().equals("Test Distribution only supports JUnit Platform."), failure::toString);
    }

    @org.junit.jupiter.api.Test
    void webSocketCheckPingsTheEchoOfTheDevelocityServer() throws Exception {
        RatpackServer broker = BrokerStub.start(0, new File(dir, "broker").toPath());
        try {
            GradleBuildExample build = start();
            String server = "http://localhost:" + broker.getBindPort();
            build.applyPlugin().getServer().set(server);
            // The root project's afterEvaluate hooks, as Gradle runs them once the build script ran.
            ProjectInternal root = (ProjectInternal) build.rootProject;
            root.getProjectEvaluationBroadcaster().afterEvaluate(root, root.getState());

            TestDistributionWebSocketCheck check = (TestDistributionWebSocketCheck) build.rootProject.getTasks().getByName("testDistributionWebSocketCheck");
            assertEquals(URI.create(server), check.getServer().get());
            check.setPingCountAsString("2");
            check.setIntervalAsString("PT0.1S");
            build.runTask("testDistributionWebSocketCheck");

            broker.stop();
            assertThrows(Exception.class, () -> build.runTask("testDistributionWebSocketCheck"));
        } finally {
            broker.stop();
        }
    }

    private static Throwable rootCause(Throwable failure) {
        Throwable cause = failure;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }
}
