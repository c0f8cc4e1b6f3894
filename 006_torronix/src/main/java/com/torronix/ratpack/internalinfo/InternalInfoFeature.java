/*
 * Configurable feature flag for the internal info routes. Its Config holds the URL prefix, the
 * basic-auth realm and the credentials. Jackson builds Config through the annotated constructor,
 * which fills a default for each absent value, so readers never see a null field.
 */
package com.torronix.ratpack.internalinfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.auth.basic.PasswordCredentials;
import com.torronix.ratpack.feature.ConfigurableFeature;

/**
 * Feature flag for internal info routes.
 */
@KeepName
public interface InternalInfoFeature extends ConfigurableFeature<InternalInfoFeature.Config> {

    @KeepName
    @KeepProperties
    final class Config {

        private static final String defaultRealm = "Internal Info";
        private static final String defaultPath = "info";

        public final String path;
        public final String realm;
        public final PasswordCredentials credentials;

        @JsonCreator
        public Config(String path, String realm, PasswordCredentials credentials) {
            // Example: a config with no path mounts the routes under "info", so the version route
            // is served at info/version.
            this.path = MoreObjects.firstNonNull(path, defaultPath);
            this.realm = MoreObjects.firstNonNull(realm, defaultRealm);
            // Absent credentials become an empty credentials object rather than null, because
            // InfoAuthHandler calls isBlank on this field without a null check.
            this.credentials = credentials == null ? PasswordCredentials.emptyCredentials() : credentials;
        }
    }
}
