/*
 * Ties the asset manifest to the server lifecycle. On start it scans the asset roots and installs
 * the result as the delegate of the lazily bound manifest; on stop it closes the roots.
 */
package com.torronix.ratpack.asset;

import javax.inject.Inject;

import com.torronix.ratpack.shutdown.TrackedService;

import ratpack.service.StartEvent;
import ratpack.service.StopEvent;

final class AssetLifecycle implements TrackedService {

    private final LazyAssetManifest manifestInitializer;
    private final AssetManifestProvider manifestProvider;
    private final AssetRoots assetRoots;

    @Inject
    AssetLifecycle(LazyAssetManifest lazyInitAssetManifest, AssetManifestProvider provider, AssetRoots dirs) {
        this.manifestInitializer = lazyInitAssetManifest;
        this.manifestProvider = provider;
        this.assetRoots = dirs;
    }

    @Override
    public void onStart(StartEvent event) throws Exception {
        manifestInitializer.setDelegate(manifestProvider.createManifest());
    }

    @Override
    public void onStop(StopEvent event) throws Exception {
        // Closed only at stop, because mapped files are read from beneath these roots while the
        // server runs.
        assetRoots.close();
    }
}
