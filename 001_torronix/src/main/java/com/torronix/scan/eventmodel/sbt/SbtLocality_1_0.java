/*
 * Immutable Reportable record of locale language, country and variant, a time zone id, and that
 * zone's offset in milliseconds as an int. The strings may be null, and the offset is not checked
 * against the zone id.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtLocality_1_0 implements Reportable {

    public final String localeLanguage;
    public final String localeCountry;
    public final String localeVariant;
    public final String timeZoneId;
    public final int timeZoneOffsetMillis;

    public SbtLocality_1_0(String localeLanguage, String localeCountry, String localeVariant, String timeZoneId, int timeZoneOffsetMillis) {
        this.localeLanguage = localeLanguage;
        this.localeCountry = localeCountry;
        this.localeVariant = localeVariant;
        this.timeZoneId = timeZoneId;
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
    }
}
