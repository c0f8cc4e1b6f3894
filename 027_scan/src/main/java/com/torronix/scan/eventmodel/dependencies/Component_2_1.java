/*
 * Extends the parent component with a nullable repository id and passes identity, selection reason
 * and dependency ids up to the parent constructor. Equality and hashing first defer to the parent
 * and then fold in repositoryId, so two components are equal only when the parent parts match and
 * both repository ids are equal or both null.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;

import java.util.List;

/**
 * Component_2_0 plus the id of the repository the component came from.
 */
public class Component_2_1 extends Component_2_0 {

    @Nullable("when the component was not sourced from a repository")
    public final Long repositoryId;

    @JsonCreator
    public Component_2_1(@HashId long identity, @Nullable Integer selectionReason, @HashId List<Long> dependencies, @Nullable @HashId Long repositoryId) {
        super(identity, selectionReason, dependencies);
        this.repositoryId = repositoryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Component_2_1 that = (Component_2_1) o;
        return repositoryId != null ? repositoryId.equals(that.repositoryId) : that.repositoryId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Long.hashCode folds the two 32-bit halves, so a repositoryId of 5 adds 5 to 31 times the
        // parent hash, and null adds 0.
        result = 31 * result + (repositoryId != null ? repositoryId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Component_2_1{" +
                "repositoryId=" + repositoryId +
                ", identity=" + identity +
                ", selectionReason=" + selectionReason +
                ", dependencies=" + dependencies +
                '}';
    }
}
