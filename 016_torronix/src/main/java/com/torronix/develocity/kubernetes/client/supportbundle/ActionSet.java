package com.torronix.develocity.kubernetes.client.supportbundle;

import com.torronix.develocity.kubernetes.client.supportbundle.action.SupportAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one phase of a support bundle generation.
 */
public final class ActionSet {
    private final List<SupportAction> actions;

    public ActionSet(List<SupportAction> actions) {
        this.actions = new ArrayList<>(actions);
    }

    public List<SupportAction> actions() {
        return List.copyOf(actions);
    }

    /**
     * Drops the actions once the generation is over.
     */
    public void cleanup() {
        actions.clear();
    }
}
