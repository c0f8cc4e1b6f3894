/*
 * Holds the tables that turn numeric file-path and class-name hashes back into readable strings,
 * and offers lookups over them. The value is immutable and built by Immutables. Jackson rebuilds
 * it as ImmutableHashMappings, using dedicated key deserializers because JSON object keys arrive
 * as strings. The find methods return empty for an unknown hash, while the resolve methods fall
 * back to the hash's own value as text.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.pts.common.api.dto.selection.ClassNameHash;
import com.torronix.enterprise.pts.common.api.dto.selection.ClassNameHashKeyDeserializer;
import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHash;
import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHashKeyDeserializer;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@KeepProperties
@JsonDeserialize(as = ImmutableHashMappings.class)
@JsonPropertyOrder({"filePathsByHash", "classNamesByHash"})
@Value.Immutable
public interface HashMappings {
    // Shared instance with both tables empty, so every find returns empty and every resolve
    // returns the hash value as text.
    HashMappings EMPTY = HashMappings.create(
            Collections.emptyMap(),
            Collections.emptyMap()
    );

    @JsonDeserialize(keyUsing = FilePathHashKeyDeserializer.class)
    Map<FilePathHash, String> getFilePathsByHash();
    @JsonDeserialize(keyUsing = ClassNameHashKeyDeserializer.class)
    Map<ClassNameHash, String> getClassNamesByHash();

    static HashMappings create(
            Map<FilePathHash, String> filePathsByHash,
            Map<ClassNameHash, String> classNamesByHash
    ) {
        return ImmutableHashMappings.of(filePathsByHash, classNamesByHash);
    }

    // Results are gathered into a set, so two hashes that map to the same path yield one entry.
    default Set<String> resolveFilePaths(Set<FilePathHash> filePathHashes) {
        return filePathHashes.stream()
                .map(this::resolveFilePath)
                .collect(Collectors.toSet());
    }

    // An unknown hash falls back to String.valueOf of its value; for example, a hash of 42 that is
    // absent from the table gives "42".
    default String resolveFilePath(FilePathHash filePathHash) {
        return getFilePathsByHash().containsKey(filePathHash)
                ? getFilePathsByHash().get(filePathHash)
                : String.valueOf(filePathHash.getValue());
    }

    default Optional<String> findFilePath(Long hashCode) {
        return Optional.ofNullable(getFilePathsByHash().get(FilePathHash.of(hashCode)));
    }

    default Optional<String> findClassName(Long hashCode) {
        return Optional.ofNullable(getClassNamesByHash().get(ClassNameHash.of(hashCode)));
    }
}
