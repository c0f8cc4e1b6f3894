/*
 * Ties a NetworkDownloadKey to the ValueStore its ids come from, passing the store to KeyedRef and
 * also keeping it in a field.
 */
package com.torronix.scan.plugin.internal.networkdownload;

import com.torronix.scan.plugin.internal.id.KeyedRef;
import com.torronix.scan.plugin.internal.store.ValueStore;

final class NetworkDownloadRef extends KeyedRef<NetworkDownloadEvents.NetworkDownloadKey> {

    final ValueStore idStore;

    @SuppressWarnings("unchecked")
    NetworkDownloadRef(NetworkDownloadEvents.NetworkDownloadKey object, final ValueStore idStore) {
        super(idStore, object);
        this.idStore = idStore;
    }

}
