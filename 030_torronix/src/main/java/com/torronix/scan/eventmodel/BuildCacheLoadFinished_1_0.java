/*
 * Records how one build cache load ended, filled from JSON through Jackson binding of the
 * constructor parameters, and holds either a failure or a hit flag with archive details.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheLoadFinished_1_0 implements EventData {

	public final long id;

	@Nullable
	public final Boolean hit;

	@Nullable
	public final Long archiveSize;

	@Nullable
	public final Long archiveEntryCount;

	@Nullable
	public final ExceptionTree_1_0 failure;

	public BuildCacheLoadFinished_1_0(
		@JsonProperty("id") long id,
		@JsonProperty("hit") @Nullable Boolean hit,
		@JsonProperty("archiveSize") @Nullable Long archiveSize,
		@JsonProperty("archiveEntryCount") @Nullable Long archiveEntryCount,
		@JsonProperty("failure") @Nullable ExceptionTree_1_0 failure
	) {
		this.id = id;
		this.hit = hit;
		this.archiveSize = archiveSize;
		this.archiveEntryCount = archiveEntryCount;
		this.failure = failure;

		// This is checked only when assertions are enabled. A failure rules out every other value.
		// Otherwise hit is set, a miss has no archive numbers, and hit=true needs both, so
		// hit=true with archiveSize null fails.
		assert (failure != null && hit == null && archiveSize == null && archiveEntryCount == null)
			|| (failure == null && hit != null && ((hit == false && archiveSize == null && archiveEntryCount == null) || (hit == true && archiveSize != null && archiveEntryCount != null)));

	}

}
