/*
 * Forwards every lookup to a manifest set later through setDelegate; any call before that throws
 * IllegalStateException.
 */
package com.torronix.ratpack.asset;

import java.util.Optional;

import javax.inject.Singleton;

/**
 * The manifest that is injected; it answers once AssetLifecycle has set the scanned manifest.
 */
@Singleton
final class LazyAssetManifest implements AssetManifest {

    /**
     * volatile, so a manifest set on one thread is seen by the threads that serve requests.
     */
    private volatile AssetManifest delegate;

    void setDelegate(AssetManifest delegate) {
        this.delegate = delegate;
    }

    private AssetManifest delegate() {
        // Read once into a local, so the null check and the call use the same manifest.
        AssetManifest current = delegate;
        if (current == null) {
            throw new IllegalStateException("Assets are not scanned yet");
        }
        return current;
    }

    @Override
    public String toRequestPath(String assetPath) {
        return delegate().toRequestPath(assetPath);
    }

    @Override
    public Optional<AssetMapping> findMapping(String absolutePath) {
        return delegate().findMapping(absolutePath);
    }
}
