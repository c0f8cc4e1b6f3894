package com.torronix.enterprise.testacceleration.client.output;

import com.torronix.enterprise.testacceleration.client.selection.coverage.UnmergedFragmentsTracker;

/**
 * Follows what a test task's output handler does with the output files (fragments of the task's
 * output, such as coverage data) the agents of its run send back. A test task's action and its
 * executer share one instance, so both see the fragments of the same run: the action does not
 * upload the task's coverage while fragments are unmerged.
 */
public interface OutputHandlerListener extends UnmergedFragmentsTracker {
}
