package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class RepositoryComponent implements Reportable {

    public final long identity;
    public final Integer selectionReason;
    public final List<Long> dependencies;
    public final Long repositoryId;

    public RepositoryComponent(long identity, Integer selectionReason, List<Long> dependencies, Long repositoryId) {
        this.identity = identity;
        this.selectionReason = selectionReason;
        this.dependencies = dependencies;
        this.repositoryId = repositoryId;
    }

    @Override
    public String toString() {
        return "RepositoryComponent{" + "identity=" + identity + ", selectionReason=" + selectionReason + ", dependencies=" + dependencies + ", repositoryId=" + repositoryId + "}";
    }
}
