package com.torronix.scan.model.core;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class JvmInfoEvent implements Reportable {

    public final String localeLanguage;
    public final String localeCountry;
    public final String localeVariant;
    public final String timeZoneId;
    public final int timeZoneOffsetMillis;

    public JvmInfoEvent(String localeLanguage, String localeCountry, String localeVariant, String timeZoneId, int timeZoneOffsetMillis) {
        this.localeLanguage = localeLanguage;
        this.localeCountry = localeCountry;
        this.localeVariant = localeVariant;
        this.timeZoneId = timeZoneId;
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
    }

    @Override
    public String toString() {
        return "JvmInfoEvent{" + "localeLanguage=" + localeLanguage + ", localeCountry=" + localeCountry + ", localeVariant=" + localeVariant + ", timeZoneId=" + timeZoneId + ", timeZoneOffsetMillis=" + timeZoneOffsetMillis + "}";
    }
}
