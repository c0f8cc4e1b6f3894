/*
 * Describes the start of a build cache store for a task, with its cache key and local or remote
 * cache type, read from JSON through Jackson.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.buildcache.BuildCacheType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheStoreStarted_1_0 implements EventData {

	public final long task;
	public final long id;
	public final String cacheKey;
	public final BuildCacheType_1 buildCacheType;

	public BuildCacheStoreStarted_1_0(
		@JsonProperty("task") long task,
		@JsonProperty("id") long id,
		@JsonProperty("cacheKey") String cacheKey,
		@JsonProperty("buildCacheType") BuildCacheType_1 buildCacheType
	) {
		this.task = task;
		this.id = id;
		// Key and type must be present, while task and id are primitives and cannot be null.
		this.cacheKey = Preconditions.checkNotNull(cacheKey);
		this.buildCacheType = Preconditions.checkNotNull(buildCacheType);
	}
}
