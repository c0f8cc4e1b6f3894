package com.torronix.ratpack.asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A manifest of scanned assets; paths it does not know go to the fallback manifest.
 */
final class MappedAssetManifest implements AssetManifest {

    private final Map<String, AssetMapping> byLogicalPath = new HashMap<>();
    private final Map<String, AssetMapping> byRequestPath = new HashMap<>();
    private final AssetManifest onUnknown;

    /**
     * Where two roots hold the same path, the first root's mapping wins.
     */
    MappedAssetManifest(List<AssetMapping> mappings, AssetManifest onUnknown) {
        this.onUnknown = onUnknown;
        for (AssetMapping mapping : mappings) {
            byLogicalPath.putIfAbsent(mapping.logicalPath(), mapping);
            byRequestPath.putIfAbsent(mapping.requestPath(), mapping);
        }
    }

    @Override
    public String toRequestPath(String assetPath) {
        AssetMapping mapping = byLogicalPath.get(assetPath);
        return mapping == null ? onUnknown.toRequestPath(assetPath) : mapping.requestPath();
    }

    @Override
    public Optional<AssetMapping> findMapping(String absolutePath) {
        AssetMapping mapping = byRequestPath.get(absolutePath);
        return mapping == null ? onUnknown.findMapping(absolutePath) : Optional.of(mapping);
    }
}
