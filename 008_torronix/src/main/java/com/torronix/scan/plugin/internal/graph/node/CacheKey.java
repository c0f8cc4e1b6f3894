package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.plugin.internal.ids.WritableKey;

/**
 * Keys of the graph construction (including {@link NodeKey node keys}).
 */
public interface CacheKey extends WritableKey {
}
