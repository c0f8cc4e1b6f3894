/*
 * Closed set of categories for why a build cache connector is disabled, stored in the
 * disabledReasonCategory field of both LocalCacheConnector and RemoteCacheConnector; each constant
 * carries the same version 1.0 annotation as the type.
 */
package com.torronix.scan.buildcache;

import com.torronix.scan.buildevent.MavenExtensionEventData;

@MavenExtensionEventData(version = "1.0")
public enum DisabledReasonCategory {
    @MavenExtensionEventData(version = "1.0")
    NON_CLEAN_BUILD,
    @MavenExtensionEventData(version = "1.0")
    NO_GE_SERVER_CONFIGURED,
    @MavenExtensionEventData(version = "1.0")
    OFFLINE_BUILD,
    @MavenExtensionEventData(version = "1.0")
    UNKNOWN_ENTITLEMENTS,
    @MavenExtensionEventData(version = "1.0")
    NOT_ENTITLED,
    @MavenExtensionEventData(version = "1.0")
    BUILD_CACHE_DISABLED_BY_USER
}
