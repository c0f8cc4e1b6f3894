/*
 * Numbers each described action against the planned count. It writes the line to the generation
 * log and, with a timestamp, to the console.
 */
package com.torronix.enterprise.admincli.supportbundle;

import com.torronix.develocity.kubernetes.client.supportbundle.SupportActionExecutionContext;
import com.torronix.develocity.kubernetes.client.supportbundle.progress.ProgressObserver;
import com.torronix.enterprise.cli.BaseEnterpriseCliCommand.Console;

/**
 * Prints the progress of a support bundle generation on the console and into the generation log.
 */
final class ConsoleProgressSink implements ProgressObserver {
    private final Console console;
    private final SupportActionExecutionContext context;
    private int planned;
    private int started;

    ConsoleProgressSink(Console console, SupportActionExecutionContext context) {
        this.console = console;
        this.context = context;
    }

    @Override
    public void actionsPlanned(int count) {
        // A new plan restarts the count, so one sink can follow several phases.
        planned = count;
        started = 0;
    }

    @Override
    public void actionStarted() {
        started++;
    }

    @Override
    public void actionDescription(String description) {
        // actionStarted must come before actionDescription. After planning 5 and starting 2, the
        // line reads "[2/5] Capturing pods".
        String message = "[" + started + "/" + planned + "] " + description;
        context.info(message);
        console.printProgress(message);
    }
}
