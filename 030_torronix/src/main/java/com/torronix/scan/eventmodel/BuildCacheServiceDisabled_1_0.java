/*
 * Reports that a build cache of the given type was switched off, with a message and one of two
 * reasons, all bound from JSON properties by Jackson.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.buildcache.BuildCacheDisabledReason_1;
import com.torronix.scan.eventmodel.buildcache.BuildCacheType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheServiceDisabled_1_0 implements EventData {

	public final String message;
	public final BuildCacheDisabledReason_1 disabledReason;
	public final BuildCacheType_1 buildCacheType;

	public BuildCacheServiceDisabled_1_0(
		@JsonProperty("message") String message,
		@JsonProperty("disabledReason") BuildCacheDisabledReason_1 disabledReason,
		@JsonProperty("buildCacheType") BuildCacheType_1 buildCacheType
	) {
		// Every field is required, and each one is passed through Preconditions.checkNotNull
		// before it is stored.
		this.message = Preconditions.checkNotNull(message);
		this.disabledReason = Preconditions.checkNotNull(disabledReason);
		this.buildCacheType = Preconditions.checkNotNull(buildCacheType);
	}
}
