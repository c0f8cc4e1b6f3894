package com.torronix.develocity.kubernetes.client.supportbundle;

/**
 * Limits of a support bundle generation: the number of log lines taken from each container.
 */
public record GenerationSettings(int maxLogLinesPerContainer) {

    public static GenerationSettings defaults() {
        return new GenerationSettings(100_000);
    }
}
