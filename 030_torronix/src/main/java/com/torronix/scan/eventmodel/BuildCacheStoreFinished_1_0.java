/*
 * Records how one build cache store ended, identified by id, and holds either a failure or the
 * stored archive's size and entry count.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheStoreFinished_1_0 implements EventData {

	public final long id;

	@Nullable
	public final Long archiveSize;

	@Nullable
	public final Long archiveEntryCount;

	@Nullable
	public final ExceptionTree_1_0 failure;

	public BuildCacheStoreFinished_1_0(
		@JsonProperty("id") long id,
		@JsonProperty("archiveSize") @Nullable Long archiveSize,
		@JsonProperty("archiveEntryCount") @Nullable Long archiveEntryCount,
		@JsonProperty("failure") @Nullable ExceptionTree_1_0 failure
	) {
		this.id = id;
		this.archiveSize = archiveSize;
		this.archiveEntryCount = archiveEntryCount;
		this.failure = failure;

		// This is evaluated only when assertions are enabled, and only two shapes pass. A failure
		// with archiveSize 10 fails, and so does no failure with only archiveSize given.
		assert (failure != null && archiveSize == null && archiveEntryCount == null)
			|| (failure == null && archiveSize != null && archiveEntryCount != null);

	}
}
