package com.torronix.enterprise.testacceleration.client.selection.coverage;

/**
 * Tells whether output fragments of a test task's remote agents (such as their coverage data) are
 * not yet merged into the task's own output.
 */
public interface UnmergedFragmentsTracker {

    boolean hasUnmergedFragments();
}
