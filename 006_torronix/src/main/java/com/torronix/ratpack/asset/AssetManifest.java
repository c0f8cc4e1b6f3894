package com.torronix.ratpack.asset;

import java.util.Optional;

import ratpack.exec.Execution;

/**
 * Mapping between asset and request paths.
 */
public interface AssetManifest {

    /**
     * Returns the request path for the specified {@code assetPath}.
     *
     * @throws IllegalArgumentException if the asset path is unknown
     */
    String toRequestPath(String assetPath);

    /**
     * Retrieves the asset mapping for the specified absolute request {@code path}.
     */
    Optional<AssetMapping> findMapping(String absolutePath);

    /**
     * Retrieves the request path for the specified {@code assetPath} from the {@link AssetManifest}
     * of the current execution.
     *
     * @see #toRequestPath(String)
     * @throws IllegalArgumentException if the asset path is unknown
     */
    static String currentRequestPath(String assetPath) {
        // Works only inside a Ratpack execution whose registry holds an AssetManifest. Outside
        // one, Execution.current() throws.
        AssetManifest assetManifest = Execution.current().get(AssetManifest.class);
        return assetManifest.toRequestPath(assetPath);
    }

}
