/*
 * Lists the two reasons a build cache service can be disabled.
 */
package com.torronix.scan.eventmodel.buildcache;

import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion
public enum BuildCacheDisabledReason_1 {

	@PluginVersion NON_RECOVERABLE_ERROR,

	@PluginVersion TOO_MANY_RECOVERABLE_ERRORS,

}
