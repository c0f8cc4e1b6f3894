package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.Fields;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.List;
import java.util.Map;

/**
 * How an agent starts the test JVM of a build: the build's working directory, classpath and additional
 * (launcher) classpath as the build's paths, its java executable, JVM arguments, environment and system
 * properties, and whether it waits for a debugger.
 */
public final class ExecutorSpec {

    private final String workingDir;
    private final List<String> classpath;
    private final List<String> additionalClasspath;
    private final JavaExecutableSpec javaExecutable;
    private final RemoteJvmArgs jvmArgs;
    private final Map<String, String> environment;
    private final Map<String, String> systemProperties;
    private final boolean debug;

    private ExecutorSpec(String workingDir, List<String> classpath, List<String> additionalClasspath, JavaExecutableSpec javaExecutable,
                         RemoteJvmArgs jvmArgs, Map<String, String> environment, Map<String, String> systemProperties, boolean debug) {
        this.workingDir = workingDir;
        this.classpath = classpath;
        this.additionalClasspath = additionalClasspath;
        this.javaExecutable = javaExecutable;
        this.jvmArgs = jvmArgs;
        this.environment = environment;
        this.systemProperties = systemProperties;
        this.debug = debug;
    }

    public static ExecutorSpec create(String workingDir, List<String> classpath, List<String> additionalClasspath, JavaExecutableSpec javaExecutable,
                                      RemoteJvmArgs jvmArgs, Map<String, String> environment, Map<String, String> systemProperties, boolean debug) {
        return new ExecutorSpec(workingDir, classpath, additionalClasspath, javaExecutable, jvmArgs, environment, systemProperties, debug);
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public List<String> getClasspath() {
        return classpath;
    }

    public List<String> getAdditionalClasspath() {
        return additionalClasspath;
    }

    public JavaExecutableSpec getJavaExecutable() {
        return javaExecutable;
    }

    public RemoteJvmArgs getJvmArgs() {
        return jvmArgs;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

    public boolean isDebug() {
        return debug;
    }

    public void write(Output output) {
        output.writeString(workingDir);
        Fields.writeStrings(output, classpath);
        Fields.writeStrings(output, additionalClasspath);
        output.writeString(javaExecutable.getPath());
        Fields.writeStrings(output, jvmArgs.getAllJvmArgs());
        Fields.writeMap(output, environment);
        Fields.writeMap(output, systemProperties);
        output.writeBoolean(debug);
    }

    public static ExecutorSpec read(Input input) {
        return new ExecutorSpec(input.readString(), Fields.readStrings(input), Fields.readStrings(input), JavaExecutableSpec.create(input.readString()),
            RemoteJvmArgs.parse(Fields.readStrings(input)), Fields.readMap(input), Fields.readMap(input), input.readBoolean());
    }

}
