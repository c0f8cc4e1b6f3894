package com.torronix.ratpack.asset;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.exec.ExecInitializer;
import ratpack.exec.Execution;

/**
 * Adds the asset manifest to every new execution, so {@link AssetManifest#currentRequestPath}
 * finds it.
 */
@Singleton
final class AssetsSupport implements ExecInitializer {

    private final AssetManifest manifest;

    @Inject
    AssetsSupport(AssetManifest manifest) {
        this.manifest = manifest;
    }

    @Override
    public void init(Execution execution) {
        execution.add(AssetManifest.class, manifest);
    }
}
