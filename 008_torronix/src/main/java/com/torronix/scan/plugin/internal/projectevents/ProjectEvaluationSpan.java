package com.torronix.scan.plugin.internal.projectevents;

import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

import java.util.List;

/**
 * The id the started and finished events of one span of a project's configuration share: taken
 * when it is first asked for, at the span's start, and given again at its finish.
 */
final class ProjectEvaluationSpan extends IdRef<List<Object>> {

    private boolean allocated;

    ProjectEvaluationSpan(IdStore idStore, List<Object> span) {
        super(idStore, span);
    }

    synchronized long getId() {
        if (!allocated) {
            allocated = true;
            return allocateId();
        }
        return id();
    }

    long finishId() {
        return id();
    }
}
