package com.torronix.scan.plugin.internal.networkdownload;

import com.torronix.scan.plugin.internal.id.IdStore;
import com.torronix.scan.plugin.internal.id.KeyedRef;

/**
 * Binds a download key to the id store it is registered with. The store is also kept in its own
 * field.
 */
final class NetworkDownloadRef extends KeyedRef<NetworkDownloadEvents.NetworkDownloadKey> {

    final IdStore idStore;

    NetworkDownloadRef(NetworkDownloadEvents.NetworkDownloadKey object, final IdStore idStore) {
        super(idStore, object);
        this.idStore = idStore;
    }

}
