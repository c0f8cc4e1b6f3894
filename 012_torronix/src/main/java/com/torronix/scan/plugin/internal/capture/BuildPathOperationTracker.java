package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * The id the started and finished events of one build's operation share: taken when it is first
 * asked for, at the operation's start, and given again at its finish.
 */
public final class BuildPathOperationTracker extends IdRef<BuildPaths> {

    private boolean allocated;

    public BuildPathOperationTracker(IdStore idStore, BuildPaths buildPath) {
        super(idStore, buildPath);
    }

    public synchronized long getId() {
        if (!allocated) {
            allocated = true;
            return allocateId();
        }
        return id();
    }

    public long finishId() {
        return id();
    }
}
