/*
 * Extends the hash-id component node with a list of selection-reason ids that takes the place of
 * the parent's single reason. The parent always receives null for that single reason, while the
 * repository id is passed through to it. equals and hashCode defer to the parent first and then
 * fold in the reason list. toString prints the inherited fields alongside the list.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

import java.util.List;

@PluginVersion(since = "2.4", until = "3.1")
public class Component_2_2 extends Component_2_1 {

    public final List<Long> selectionReasons;

    @JsonCreator
    public Component_2_2(@HashId long identity,
                         @HashId List<Long> dependencies,
                         @Nullable @HashId Long repositoryId,
                         @HashId List<Long> selectionReasons) {
        // Passing null here leaves the parent's single reason empty for every instance, so reasons
        // are kept only in selectionReasons.
        super(identity, null, dependencies, repositoryId);
        this.selectionReasons = Preconditions.checkNonNullValues(Preconditions.checkNotNull(selectionReasons));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Because of the getClass check above, a parent-class instance never equals this one, even
        // when the shared fields match.
        if (!super.equals(o)) return false;

        Component_2_2 that = (Component_2_2) o;
        return selectionReasons.equals(that.selectionReasons);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + selectionReasons.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Component_2_2{" +
                "selectionReasons=" + selectionReasons +
                ", repositoryId=" + repositoryId +
                ", identity=" + identity +
                ", selectionReason=" + selectionReason +
                ", dependencies=" + dependencies +
                '}';
    }
}
