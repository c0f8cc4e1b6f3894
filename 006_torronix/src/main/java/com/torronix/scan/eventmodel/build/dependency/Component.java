package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.resolution.SelectionReason;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Component implements Reportable {

    public final ComponentIdentity identity;
    public final SelectionReason selectionReason;
    public final List<Integer> dependencies;

    public Component(ComponentIdentity identity, SelectionReason selectionReason, List<Integer> dependencies) {
        this.identity = identity;
        this.selectionReason = selectionReason;
        this.dependencies = dependencies;
    }

    @Override
    public String toString() {
        return "Component{" + "identity=" + identity + ", selectionReason=" + selectionReason + ", dependencies=" + dependencies + "}";
    }
}
