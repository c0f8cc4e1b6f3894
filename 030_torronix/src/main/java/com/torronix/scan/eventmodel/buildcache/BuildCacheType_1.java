/*
 * Distinguishes the local build cache from the remote one.
 */
package com.torronix.scan.eventmodel.buildcache;

import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion
public enum BuildCacheType_1 {

	@PluginVersion LOCAL,

	@PluginVersion REMOTE,

}
