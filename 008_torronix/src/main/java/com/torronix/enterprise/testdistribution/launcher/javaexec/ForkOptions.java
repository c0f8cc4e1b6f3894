/*
 * Holds the settings for forking a test JVM as plain values set once through create. Nothing is
 * validated or copied, so the list and maps remain the caller's own objects. The nested
 * JavaExecutable wraps the location of the java executable as a File.
 */
package com.torronix.enterprise.testdistribution.launcher.javaexec;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * How the test JVM of a test task is forked: its working directory, classpath and additional
 * classpath, java executable, JVM arguments, environment and system properties, and whether it waits
 * for a debugger.
 */
public final class ForkOptions {

    /**
     * The directory the test JVM starts in, held as a Path, whereas ExecutorSpec carries the same
     * setting as a String.
     */
    private final Path workingDir;
    private final Classpath classpath;
    private final Classpath additionalClasspath;
    private final JavaExecutable javaExecutable;
    /**
     * A plain list of strings, whereas ExecutorSpec wraps its arguments in RemoteJvmArgs.
     */
    private final List<String> jvmArgs;
    private final Map<String, String> environment;
    private final Map<String, String> systemProperties;
    /**
     * True when the forked JVM should wait for a debugger; getDebugOptions returns this flag as
     * passed to create.
     */
    private final boolean debug;

    private ForkOptions(Path workingDir, Classpath classpath, Classpath additionalClasspath, JavaExecutable javaExecutable,
                        List<String> jvmArgs, Map<String, String> environment, Map<String, String> systemProperties, boolean debug) {
        this.workingDir = workingDir;
        this.classpath = classpath;
        this.additionalClasspath = additionalClasspath;
        this.javaExecutable = javaExecutable;
        this.jvmArgs = jvmArgs;
        this.environment = environment;
        this.systemProperties = systemProperties;
        this.debug = debug;
    }

    public static ForkOptions create(Path workingDir, Classpath classpath, Classpath additionalClasspath, JavaExecutable javaExecutable,
                                     List<String> jvmArgs, Map<String, String> environment, Map<String, String> systemProperties, boolean debug) {
        return new ForkOptions(workingDir, classpath, additionalClasspath, javaExecutable, jvmArgs, environment, systemProperties, debug);
    }

    public Path getWorkingDir() {
        return workingDir;
    }

    public Classpath getClasspath() {
        return classpath;
    }

    public Classpath getAdditionalClasspath() {
        return additionalClasspath;
    }

    public JavaExecutable getJavaExecutable() {
        return javaExecutable;
    }

    public List<String> getJvmArgs() {
        return jvmArgs;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

    public boolean getDebugOptions() {
        return debug;
    }

    /**
     * The java executable the test JVM is started with.
     */
    public static final class JavaExecutable {

        /**
         * The location exactly as given to of; nothing checks that it exists or can run.
         */
        private final File location;

        private JavaExecutable(File location) {
            this.location = location;
        }

        public static JavaExecutable of(File location) {
            return new JavaExecutable(location);
        }

        public File getLocation() {
            return location;
        }
    }

}
