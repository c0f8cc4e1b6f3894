/*
 * Value type for one scanned asset file: its location on disk, the request path that serves it,
 * its logical path with any digest removed, and whether its name was checksummed.
 */
package com.torronix.ratpack.asset;

import com.torronix.enterprise.value.ValueBuilder;
import com.torronix.enterprise.value.ValueStyle;
import com.torronix.enterprise.value.ValueType;

import java.nio.file.Path;

@ValueStyle
interface AssetMapping extends ValueType<AssetMapping, ImmutableAssetMapping, ImmutableAssetMapping.ImmutableAssetMappingBuilder> {

    Path file();

    String requestPath();

    String logicalPath();

    boolean isChecksummed();

    interface AssetMappingBuilder extends ValueBuilder<AssetMapping, ImmutableAssetMapping.ImmutableAssetMappingBuilder> {
    }
}
