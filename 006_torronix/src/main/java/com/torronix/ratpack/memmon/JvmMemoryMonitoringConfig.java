/*
 * Holds the memory-monitoring settings read from configuration, fills each missing value with a
 * default, and rejects out-of-range values when it is built.
 */
package com.torronix.ratpack.memmon;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.util.time.DurationMath;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

import java.time.Duration;

@KeepName
@KeepProperties
public final class JvmMemoryMonitoringConfig {
	final Duration gcHistoryWindow;
	final Duration gcHistoryWindowFidelity;
	final Integer gcOverheadThresholdPercentage;
	final Integer lowPoolMemoryThresholdPercentage;

	@JsonCreator
	private JvmMemoryMonitoringConfig(
		Duration gcHistoryWindow,
		Duration gcHistoryWindowFidelity,
		Integer gcOverheadThresholdPercentage,
		Integer lowPoolMemoryThresholdPercentage
	) {
		// The defaults are a 5-minute window with 1-minute fidelity. The pair must pass
		// isWholeMultiple, and RollingSumWindow makes window / fidelity buckets, which is 5 here.
		this.gcHistoryWindow = MoreObjects.firstNonNull(gcHistoryWindow, Duration.ofMinutes(5));
		this.gcHistoryWindowFidelity = MoreObjects.firstNonNull(gcHistoryWindowFidelity, Duration.ofMinutes(1));
		Preconditions2.checkArgument(DurationMath.isWholeMultiple(this.gcHistoryWindow, this.gcHistoryWindowFidelity), () -> this.gcHistoryWindow + ", " + this.gcHistoryWindowFidelity);

		// Thresholds are whole percentages from 0 to 100 inclusive, defaulting to 50 for GC
		// overhead and 90 for old-gen use after GC; a health check turns unhealthy once the
		// truncated percentage reaches its threshold.
		this.gcOverheadThresholdPercentage = MoreObjects.firstNonNull(gcOverheadThresholdPercentage, 50);
		Preconditions2.checkArgument(this.gcOverheadThresholdPercentage >= 0 && this.gcOverheadThresholdPercentage <= 100, () -> this.gcOverheadThresholdPercentage);

		this.lowPoolMemoryThresholdPercentage = MoreObjects.firstNonNull(lowPoolMemoryThresholdPercentage, 90);
		Preconditions2.checkArgument(this.lowPoolMemoryThresholdPercentage >= 0 && this.lowPoolMemoryThresholdPercentage <= 100, () -> this.lowPoolMemoryThresholdPercentage);
	}

	public static JvmMemoryMonitoringConfig withDefaults() {
		return new JvmMemoryMonitoringConfig(null, null, null, null);
	}
}
