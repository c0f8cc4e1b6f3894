/*
 * Cache key subtype for graph nodes that declares no members of its own.
 */
package com.torronix.scan.plugin.internal.graph.node;

public interface NodeKey extends CacheKey {
}
