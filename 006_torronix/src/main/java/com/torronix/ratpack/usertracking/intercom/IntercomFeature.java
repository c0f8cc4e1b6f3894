/*
 * Declares a configurable feature whose settings are an app id and a license id, held in an
 * immutable config object. IntercomModule binds that config from the "/intercom" path and enables
 * the feature only when the app id is non-empty.
 */
package com.torronix.ratpack.usertracking.intercom;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
public interface IntercomFeature extends ConfigurableFeature<IntercomFeature.Config> {

    @KeepProperties
    @KeepName
    final class Config {
        private final String appId;
        private final String gePublicLicenseId;

        /**
         * Marked as the Jackson creator, so configuration is bound through this constructor and
         * the fields can stay final.
         */
        @JsonCreator
        public Config(String appId, String gePublicLicenseId) {
            this.appId = appId;
            this.gePublicLicenseId = gePublicLicenseId;
        }

        public String getAppId() {
            return appId;
        }

        String getGePublicLicenseId() {
            return gePublicLicenseId;
        }
    }
}
