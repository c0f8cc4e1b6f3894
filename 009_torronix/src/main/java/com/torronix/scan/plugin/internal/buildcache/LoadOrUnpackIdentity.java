/*
 * Identity attached to remote-load and unpack operations, built over the shared load id store.
 */
package com.torronix.scan.plugin.internal.buildcache;

import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.Identified;

final class LoadOrUnpackIdentity extends Identified<BuildCacheOperationListener.BuildCacheKeyIdentity> {

    /**
     * Holds the same IdStore that was passed to the superclass constructor.
     */
    final IdStore idStore;

    LoadOrUnpackIdentity(final BuildCacheOperationListener.BuildCacheKeyIdentity object, final IdStore loadIdStore) {
        super(loadIdStore, object);
        idStore = loadIdStore;
    }

}
