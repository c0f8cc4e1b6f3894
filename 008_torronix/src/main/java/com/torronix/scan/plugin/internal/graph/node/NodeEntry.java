/*
 * Pairs a node key with the numeric id allocated for it.
 */
package com.torronix.scan.plugin.internal.graph.node;

public final class NodeEntry {
    public final long nodeId;
    public final NodeKey nodeKey;

    public NodeEntry(long nodeId, NodeKey nodeKey) {
        this.nodeId = nodeId;
        this.nodeKey = nodeKey;
    }
}
