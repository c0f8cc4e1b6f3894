/*
 * Describes how an agent should launch a test JVM and serializes that description for the session
 * open message. create leaves the required file list empty, and withRequiredFiles returns a copy
 * with a list attached. write and read stream the fields in one fixed order, and read rebuilds the
 * spec first and then attaches the decoded files through withRequiredFiles. Lists and maps are
 * stored as passed, not copied, so callers should not change them after handing them over.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.Fields;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * How an agent starts the test JVM of a build: the build's working directory, classpath and additional
 * (launcher) classpath as the build's paths, its java executable, JVM arguments, environment and system
 * properties, whether it waits for a debugger, and the files of its classpath the agent asks the build
 * for.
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
    /**
     * Empty after create; it is filled only through withRequiredFiles, which read also uses.
     */
    private final List<RequiredFile> requiredFiles;

    private ExecutorSpec(String workingDir, List<String> classpath, List<String> additionalClasspath, JavaExecutableSpec javaExecutable,
                         RemoteJvmArgs jvmArgs, Map<String, String> environment, Map<String, String> systemProperties, boolean debug,
                         List<RequiredFile> requiredFiles) {
        this.workingDir = workingDir;
        this.classpath = classpath;
        this.additionalClasspath = additionalClasspath;
        this.javaExecutable = javaExecutable;
        this.jvmArgs = jvmArgs;
        this.environment = environment;
        this.systemProperties = systemProperties;
        this.debug = debug;
        this.requiredFiles = requiredFiles;
    }

    public static ExecutorSpec create(String workingDir, List<String> classpath, List<String> additionalClasspath, JavaExecutableSpec javaExecutable,
                                      RemoteJvmArgs jvmArgs, Map<String, String> environment, Map<String, String> systemProperties, boolean debug) {
        return new ExecutorSpec(workingDir, classpath, additionalClasspath, javaExecutable, jvmArgs, environment, systemProperties, debug, Collections.emptyList());
    }

    /**
     * Returns a new spec that shares every other field with this one; the receiver is not changed.
     */
    public ExecutorSpec withRequiredFiles(List<RequiredFile> requiredFiles) {
        return new ExecutorSpec(workingDir, classpath, additionalClasspath, javaExecutable, jvmArgs, environment, systemProperties, debug, requiredFiles);
    }

    public List<RequiredFile> getRequiredFiles() {
        return requiredFiles;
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
        // Only the executable's path goes out, and read wraps the string again with
        // JavaExecutableSpec.create.
        output.writeString(javaExecutable.getPath());
        // JVM arguments travel as a flat string list from getAllJvmArgs and are rebuilt on read by
        // RemoteJvmArgs.parse, so the two must agree on that list's form.
        Fields.writeStrings(output, jvmArgs.getAllJvmArgs());
        Fields.writeMap(output, environment);
        Fields.writeMap(output, systemProperties);
        output.writeBoolean(debug);
        // Required files are written as a count followed by a hash, a path and a directory flag
        // for each file; two files give the count 2 and then six fields.
        output.writeVarInt(requiredFiles.size(), true);
        for (RequiredFile file : requiredFiles) {
            output.writeString(file.getContentHash().getValue());
            output.writeString(file.getClientPath().getPath());
            output.writeBoolean(file.isDirectory());
        }
    }

    public static ExecutorSpec read(Input input) {
        // Constructor arguments are evaluated left to right, so this call consumes the fields in
        // exactly the order write produced them; the files are read separately below.
        ExecutorSpec spec = new ExecutorSpec(input.readString(), Fields.readStrings(input), Fields.readStrings(input), JavaExecutableSpec.create(input.readString()),
            RemoteJvmArgs.parse(Fields.readStrings(input)), Fields.readMap(input), Fields.readMap(input), input.readBoolean(), Collections.emptyList());
        int count = input.readVarInt(true);
        List<RequiredFile> requiredFiles = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Each entry reads the hash, then the path, then the directory flag, matching the
            // write loop; new File only wraps the path string and does not check that the file
            // exists.
            requiredFiles.add(RequiredFile.create(ContentHash.of(input.readString()), new File(input.readString()), input.readBoolean()));
        }
        return spec.withRequiredFiles(requiredFiles);
    }

}
