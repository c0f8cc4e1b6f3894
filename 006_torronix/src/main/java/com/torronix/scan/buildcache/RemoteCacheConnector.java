/*
 * Immutable record of remote build cache connector settings: a DisabledReasonCategory with reason
 * text, store and authentication flags, the server url and whether an untrusted server is allowed.
 * The constructor assigns each argument unchanged to a public final field with no null checks, and
 * toString renders all six for logging.
 */
package com.torronix.scan.buildcache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.buildevent.MavenExtensionEventData;

@MavenExtensionEventData(version = "1.0")
public class RemoteCacheConnector {

    @Describe(value = "when the remote cache is enabled")
    public final DisabledReasonCategory disabledReasonCategory;

    @Describe(value = "when the remote cache is enabled")
    public final String disabledReason;

    /**
     * This and the other two flag fields are boxed Boolean, so each may be null as well as true or
     * false; unboxing a null one throws NullPointerException.
     */
    @Describe
    public final Boolean storeEnabled;

    @Describe
    public final String url;

    @Describe
    public final Boolean authenticated;

    @Describe
    public final Boolean allowUntrustedServer;

    @JsonCreator
    public RemoteCacheConnector(
        @Describe DisabledReasonCategory disabledReasonCategory,
        @Describe String disabledReason,
        @Describe Boolean storeEnabled,
        @Describe String url,
        @Describe Boolean authenticated,
        @Describe Boolean allowUntrustedServer) {
        this.disabledReasonCategory = disabledReasonCategory;
        this.disabledReason = disabledReason;
        this.storeEnabled = storeEnabled;
        this.url = url;
        this.authenticated = authenticated;
        this.allowUntrustedServer = allowUntrustedServer;
    }

    @Override
    public String toString() {
        // The label MvnBuildCacheRemoteConnector_1_0 differs from the class name; url and
        // disabledReason are quoted, while flags and the category are printed bare.
        return "MvnBuildCacheRemoteConnector_1_0{" +
            "disabledReasonCategory=" + disabledReasonCategory +
            ", disabledReason='" + disabledReason + '\'' +
            ", storeEnabled=" + storeEnabled +
            ", url='" + url + '\'' +
            ", authenticated=" + authenticated +
            ", allowUntrustedServer=" + allowUntrustedServer +
            '}';
    }
}
