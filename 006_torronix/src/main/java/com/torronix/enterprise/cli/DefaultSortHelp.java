package com.torronix.enterprise.cli;

import java.util.Comparator;

import picocli.CommandLine.Help;
import picocli.CommandLine.Help.ColorScheme;
import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.Model.OptionSpec;

/**
 * Help that always uses picocli's default option sort for the detailed synopsis, whatever sort is passed in.
 */
final class DefaultSortHelp extends Help {

    DefaultSortHelp(CommandSpec commandSpec, ColorScheme colorScheme) {
        super(commandSpec, colorScheme);
    }

    @Override
    public String detailedSynopsis(int synopsisHeadingLength, Comparator<OptionSpec> optionSort, boolean clusterBooleanOptions) {
        // The passed optionSort is ignored, so the synopsis always uses picocli's default option
        // order, whatever sortOptions says.
        return super.detailedSynopsis(synopsisHeadingLength, createDefaultOptionSort(), clusterBooleanOptions);
    }
}
