package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.launcher.javaexec.Classpath;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ForkOptionsMapperTest {

    @TempDir
    Path dir;

    @Test
    void keepsTheExistingClasspathEntriesAndLeavesOutAgentsOfThisMachine() throws Exception {
        Path classes = Files.createDirectory(dir.resolve("classes"));
        List<String> removed = new ArrayList<>();
        ForkOptions options = ForkOptions.create(dir, Classpath.of(List.of(dir.resolve("missing.jar"), classes)), Classpath.of(List.of()),
            ForkOptions.JavaExecutable.of(new File("/opt/java/bin/java")),
            List.of("-Xmx512m", "-javaagent:/home/ci/jacocoagent.jar=destfile=build/jacoco.exec", "-agentpath:/opt/profiler.so", "-Dsuite=fast",
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005"),
            Map.of("CI", "true"), Map.of(), true);

        ExecutorSpec spec = ForkOptionsMapper.createExecutorSpec(options, (argument, reason) -> removed.add(argument));

        assertEquals(List.of(classes.toString()), spec.getClasspath());
        assertEquals(List.of("-Xmx512m", "-Dsuite=fast", "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005"), spec.getJvmArgs().getAllJvmArgs());
        assertEquals(List.of("-javaagent:/home/ci/jacocoagent.jar=destfile=build/jacoco.exec", "-agentpath:/opt/profiler.so"), removed);
        assertEquals("/opt/java/bin/java", spec.getJavaExecutable().getPath());
    }
}
