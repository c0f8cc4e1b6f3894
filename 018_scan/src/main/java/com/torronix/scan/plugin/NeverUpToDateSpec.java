/*
 * A task spec that is never satisfied, so outputs are never up to date.
 */
package com.torronix.scan.plugin;

import org.gradle.api.Task;
import org.gradle.api.specs.Spec;

final class NeverUpToDateSpec implements Spec<Task> {

    public boolean isSatisfiedBy(Task element) {
        return false;
    }

}
