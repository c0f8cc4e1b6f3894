/*
 * Identity attached to remote-store and pack operations over the shared store id store, with a
 * mutable slot for a rejection reason.
 */
package com.torronix.scan.plugin.internal.buildcache;

import com.torronix.enterprise.agent.cache.http.CacheArtifactRejectedStoreReason;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.Identified;

final class StoreOrPackIdentity extends Identified<BuildCacheOperationListener.BuildCacheKeyIdentity> {

    /**
     * Set by the remote-store progress listener and read at finish; it stays null for pack
     * operations and when no rejection arrives.
     */
    CacheArtifactRejectedStoreReason rejectedReason;
    final IdStore idStore;

    StoreOrPackIdentity(final BuildCacheOperationListener.BuildCacheKeyIdentity object, final IdStore storeIdStore) {
        super(storeIdStore, object);
        idStore = storeIdStore;
    }

}
