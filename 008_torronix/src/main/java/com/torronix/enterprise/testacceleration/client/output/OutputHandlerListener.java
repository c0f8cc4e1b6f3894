package com.torronix.enterprise.testacceleration.client.output;

/**
 * Follows what a test task's output handler does with the output files (fragments of the task's
 * output, such as coverage data) the agents of its run send back. A test task's action and its
 * executer share one instance, so both see the fragments of the same run.
 */
public interface OutputHandlerListener {
}
