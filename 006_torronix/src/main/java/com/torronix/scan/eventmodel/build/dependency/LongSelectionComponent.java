package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LongSelectionComponent implements Reportable {

    public final long identity;
    public final List<Long> dependencies;
    public final Long repositoryId;
    public final List<Long> selectionReasons;

    public LongSelectionComponent(long identity, List<Long> dependencies, Long repositoryId, List<Long> selectionReasons) {
        this.identity = identity;
        this.dependencies = dependencies;
        this.repositoryId = repositoryId;
        this.selectionReasons = selectionReasons;
    }

    @Override
    public String toString() {
        return "LongSelectionComponent{" + "identity=" + identity + ", dependencies=" + dependencies + ", repositoryId=" + repositoryId + ", selectionReasons=" + selectionReasons + "}";
    }
}
