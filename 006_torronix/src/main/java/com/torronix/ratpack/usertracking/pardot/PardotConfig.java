package com.torronix.ratpack.usertracking.pardot;

import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepNameAndProperties;

import java.time.Duration;

/**
 * Config at "/pardot". Each Pardot feature is on only when the values it needs are set.
 */
@KeepNameAndProperties
public final class PardotConfig {

    @Nullable
    public String trackingAccountId;
    @Nullable
    public String trackingCampaignId;
    @Nullable
    public String cookieLinkingBaseUrl;
    @Nullable
    public String formHandlerBaseUrl;
    public Duration readTimeout = Duration.ofSeconds(30);
    public Duration connectionTimeout = Duration.ofSeconds(10);
}
