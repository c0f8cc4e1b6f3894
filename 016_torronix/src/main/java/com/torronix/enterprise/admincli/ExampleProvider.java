package com.torronix.enterprise.admincli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import picocli.CommandLine;

/**
 * Appends the lines of {@link #getExamples()} to the footer of the command it transforms.
 */
public abstract class ExampleProvider implements CommandLine.IModelTransformer {

    public String[] getExamples() {
        return new String[0];
    }

    @Override
    public CommandLine.Model.CommandSpec transform(CommandLine.Model.CommandSpec commandSpec) {
        List<String> footer = new ArrayList<>(Arrays.asList(commandSpec.usageMessage().footer()));
        footer.addAll(Arrays.asList(getExamples()));
        commandSpec.usageMessage().footer(footer.toArray(new String[0]));
        return commandSpec;
    }
}
