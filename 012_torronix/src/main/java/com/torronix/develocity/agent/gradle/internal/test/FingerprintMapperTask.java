package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.enterprise.pts.common.api.dto.selection.ClassNameHash;
import com.torronix.enterprise.pts.common.json.JsonMappers;
import com.torronix.enterprise.testacceleration.client.selection.HashMappings;
import com.torronix.enterprise.testacceleration.client.selection.JsonHashReplacer;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.obfuscation.Keep;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.gradle.api.DefaultTask;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.file.RegularFileProperty;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.options.Option;
import org.gradle.api.tasks.testing.Test;
import org.gradle.work.DisableCachingByDefault;

/**
 * Translates the input file and class name fingerprints (hashes) of a JSON file, typically a
 * response body of the selection server's info handlers, back to the paths and class names they
 * stand for. The hashes are computed as the selection client computes them, over the input files
 * of the project's Test tasks (the directories of their classpath).
 */
@Keep
@DisableCachingByDefault(because = "The task is used for troubleshooting, caching it would defeat the purpose.")
public abstract class FingerprintMapperTask extends DefaultTask {

    @Internal
    public abstract RegularFileProperty getInputFile();

    /**
     * By default the input file's name with "-remapped" before its extension, beside it.
     */
    @Internal
    public abstract RegularFileProperty getOutputFile();

    @Internal
    public abstract ConfigurableFileCollection getInputRoots();

    public FingerprintMapperTask() {
        getInputRoots().from((Callable<Object>) () -> getProject().getTasks().withType(Test.class).stream().map(Test::getClasspath).collect(Collectors.toList()));
    }

    @Option(option = "input-file", description = "The JSON file whose fingerprints are translated")
    public void setInputFileAsString(String path) {
        getInputFile().set(getProject().file(path));
    }

    @Option(option = "output-file", description = "The file the translated JSON is written to (default: the input file's name with '-remapped')")
    public void setOutputFileAsString(String path) {
        getOutputFile().set(getProject().file(path));
    }

    @TaskAction
    void remap() throws IOException {
        File input = getInputFile().get().getAsFile();
        TestTargetInputs inputs = TestTargetInputs.of(getInputRoots().filter(File::isDirectory).getFiles());
        Map<ClassNameHash, String> classNames = new HashMap<>();
        // A class file's input path is its class name.
        inputs.getFilePathsByHash().values().forEach(path -> classNames.put(ClassNameHash.hashOf(path), path));

        ObjectMapper json = JsonMappers.jsonMapper();
        JsonNode tree = json.readTree(input);
        JsonHashReplacer.replaceHashes(tree, HashMappings.create(inputs.getFilePathsByHash(), classNames));

        File output = getOutputFile().isPresent() ? getOutputFile().get().getAsFile() : new File(input.getParentFile(), remappedName(input.getName()));
        json.writerWithDefaultPrettyPrinter().writeValue(output, tree);
        getLogger().lifecycle("Translated fingerprints written to {}", output);
    }

    private static String remappedName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + "-remapped" : name.substring(0, dot) + "-remapped" + name.substring(dot);
    }
}
