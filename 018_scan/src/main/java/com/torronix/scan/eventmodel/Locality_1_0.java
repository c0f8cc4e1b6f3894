/*
 * Captures the locale language, country and variant together with the time zone id and its offset
 * in milliseconds. The four strings are required, and the offset is a plain int with no range
 * check.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class Locality_1_0 implements EventData {
    public final String localeLanguage;
    public final String localeCountry;
    public final String localeVariant;
    public final String timeZoneId;
    public final int timeZoneOffsetMillis;

    public Locality_1_0(@JsonProperty("localeLanguage") String localeLanguage,
                        @JsonProperty("localeCountry") String localeCountry,
                        @JsonProperty("localeVariant") String localeVariant,
                        @JsonProperty("timeZoneId") String timeZoneId,
                        @JsonProperty("timeZoneOffsetMillis") int timeZoneOffsetMillis) {

        // Only null is rejected, so an empty locale part is stored as it is.
        this.localeLanguage = Preconditions.checkNotNull(localeLanguage);
        this.localeCountry = Preconditions.checkNotNull(localeCountry);
        this.localeVariant = Preconditions.checkNotNull(localeVariant);
        this.timeZoneId = Preconditions.checkNotNull(timeZoneId);
        // Stored in milliseconds, so one hour is 3600000; the sign and range are not checked.
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
    }
}
