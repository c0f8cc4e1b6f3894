package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class IntSelectionComponent implements Reportable {

    public final int identity;
    public final List<Integer> dependencies;
    public final Long repositoryId;
    public final List<Integer> selectionReasons;

    public IntSelectionComponent(int identity, List<Integer> dependencies, Long repositoryId, List<Integer> selectionReasons) {
        this.identity = identity;
        this.dependencies = dependencies;
        this.repositoryId = repositoryId;
        this.selectionReasons = selectionReasons;
    }

    @Override
    public String toString() {
        return "IntSelectionComponent{" + "identity=" + identity + ", dependencies=" + dependencies + ", repositoryId=" + repositoryId + ", selectionReasons=" + selectionReasons + "}";
    }
}
