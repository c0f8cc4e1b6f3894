/*
 * Records the locale and time zone: language, country and variant strings, a time zone id, and the
 * zone offset in milliseconds. All four strings go through the non-null check; the primitive
 * offset is stored as given.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class Locality_1_0 implements EventData {

    public final String localeLanguage;

    public final String localeCountry;

    public final String localeVariant;

    public final String timeZoneId;

    public final int timeZoneOffsetMillis;

    @JsonCreator
    public Locality_1_0(String localeLanguage, String localeCountry, String localeVariant, String timeZoneId, int timeZoneOffsetMillis) {
        this.localeLanguage = Preconditions.checkNotNull(localeLanguage);
        this.localeCountry = Preconditions.checkNotNull(localeCountry);
        this.localeVariant = Preconditions.checkNotNull(localeVariant);
        this.timeZoneId = Preconditions.checkNotNull(timeZoneId);
        // An int of milliseconds covers about plus or minus 24.8 days (2^31 ms), so any zone
        // offset fits.
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
    }

}
