/*
 * Converts a local JVM's fork options into an ExecutorSpec for a remote executor. Working
 * directory, environment, system properties and debug options are copied as given. Classpaths, the
 * Java executable path and the JVM arguments are reshaped first. Classpath entries are kept only
 * if they exist on disk, and become strings. JVM arguments pass through the shared sanitizer,
 * which may report to the given listener, and only the sanitized text is parsed.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.sanitizing.SanitizationListener;
import com.torronix.enterprise.testacceleration.client.sanitizing.SanitizerProvider;
import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.jvmargs.JavaExecutableSpec;
import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.launcher.javaexec.Classpath;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;

import java.io.Serializable;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.gradle.internal.classpath.declarations.NioFileInterceptors;

public class ForkOptionsMapper {

    public static ExecutorSpec createExecutorSpec(ForkOptions forkOptions, SanitizationListener sanitizationListener) {
        return ExecutorSpec.create(
            forkOptions.getWorkingDir().toString(),
            toClasspath(forkOptions.getClasspath()),
            toClasspath(forkOptions.getAdditionalClasspath()),
            JavaExecutableSpec.create(forkOptions.getJavaExecutable().getLocation().getPath()),
            RemoteJvmArgs.parse(SanitizerProvider.getInstance().sanitize(forkOptions.getJvmArgs(), sanitizationListener).getText()),
            forkOptions.getEnvironment(),
            forkOptions.getSystemProperties(),
            forkOptions.getDebugOptions()
        );
    }

    private static List<String> toClasspath(Classpath classpath) {
        // Missing entries are dropped without notice, so a classpath made only of missing paths
        // yields an empty list. The remaining entries keep their order.
        return classpath.getEntries().stream()
            .filter((Predicate<Path> & Serializable) path -> NioFileInterceptors.intercept_exists(path, new LinkOption[0], "com.torronix.enterprise.testacceleration.client.executor.remote.k"))
            .map((Function<Path, String> & Serializable) Path::toString)
            .collect(Collectors.toList());
    }

}
