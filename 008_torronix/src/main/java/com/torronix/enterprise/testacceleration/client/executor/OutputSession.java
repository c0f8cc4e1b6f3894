package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;

import java.util.concurrent.CompletableFuture;

/**
 * A session being closed: the agent sends its output files to the handler, then completes the close.
 */
public final class OutputSession {

    private final CoverageOutputHandler outputHandler;
    private final CompletableFuture<Boolean> completion = new CompletableFuture<>();

    private OutputSession(CoverageOutputHandler outputHandler) {
        this.outputHandler = outputHandler;
    }

    public static OutputSession create(CoverageOutputHandler outputHandler) {
        return new OutputSession(outputHandler);
    }

    public CoverageOutputHandler outputHandler() {
        return outputHandler;
    }

    public CompletableFuture<Boolean> completion() {
        return completion;
    }

}
