/*
 * Immutable record of the locale and time zone of a build. All four string fields must be
 * non-null, and the offset is stored as a plain millisecond count.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@MavenVersion
@MavenExtensionVersion
public class MvnLocality_1_0 implements EventData {
    public final String localeLanguage;
    public final String localeCountry;
    public final String localeVariant;
    public final String timeZoneId;
    /**
     * In milliseconds, so one hour is 3600000. Any int value, including a negative one, is
     * accepted.
     */
    public final int timeZoneOffsetMillis;

    @JsonCreator
    public MvnLocality_1_0(String localeLanguage, String localeCountry, String localeVariant, String timeZoneId, int timeZoneOffsetMillis) {
        // Each string is checked in turn; the offset has no check.
        this.localeLanguage = Preconditions.checkNotNull(localeLanguage);
        this.localeCountry = Preconditions.checkNotNull(localeCountry);
        this.localeVariant = Preconditions.checkNotNull(localeVariant);
        this.timeZoneId = Preconditions.checkNotNull(timeZoneId);
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
    }

    @Override
    public String toString() {
        return "MvnLocality_1_0{" +
            "localeLanguage='" + localeLanguage + '\'' +
            ", localeCountry='" + localeCountry + '\'' +
            ", localeVariant='" + localeVariant + '\'' +
            ", timeZoneId='" + timeZoneId + '\'' +
            ", timeZoneOffsetMillis=" + timeZoneOffsetMillis +
            '}';
    }
}
