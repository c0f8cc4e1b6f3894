/*
 * Immutable event record holding locale language, country and variant, a time-zone id, and the
 * zone's offset in milliseconds. The four strings are checked through Preconditions2.checkNotNull
 * on construction.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenLocality implements Reportable {
    public final String localeLanguage;
    public final String localeCountry;
    public final String localeVariant;
    public final String timeZoneId;
    /**
     * The offset is in milliseconds. For example, a zone two hours ahead gives 2 × 3,600,000 =
     * 7,200,000. Negative values mean behind, and the value is stored without a range check.
     */
    public final int timeZoneOffsetMillis;

    @JsonCreator
    public MavenLocality(String localeLanguage, String localeCountry, String localeVariant, String timeZoneId, int timeZoneOffsetMillis) {
        // The variant is checked like the others, so an absent variant must arrive as a string,
        // not null.
        this.localeLanguage = Preconditions2.checkNotNull(localeLanguage);
        this.localeCountry = Preconditions2.checkNotNull(localeCountry);
        this.localeVariant = Preconditions2.checkNotNull(localeVariant);
        this.timeZoneId = Preconditions2.checkNotNull(timeZoneId);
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
