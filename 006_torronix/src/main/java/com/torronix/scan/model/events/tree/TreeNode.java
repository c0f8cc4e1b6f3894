package com.torronix.scan.model.events.tree;

import com.torronix.scan.model.Reportable;

import java.util.Arrays;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TreeNode implements Reportable {

    public final String name;
    public final byte[] hash;
    public final Integer parent;

    public TreeNode(String name, byte[] hash, Integer parent) {
        this.name = name;
        this.hash = hash;
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "TreeNode{" + "name=" + name + ", hash=" + Arrays.toString(hash) + ", parent=" + parent + "}";
    }
}
