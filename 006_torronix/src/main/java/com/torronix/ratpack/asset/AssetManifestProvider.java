/*
 * Builds the asset manifest by walking every asset root and turning each regular file into an
 * AssetMapping with a request path, a logical path and a checksummed flag. Request paths join the
 * prefixed asset path with the file's root-relative path and keep any digest; logical paths drop
 * the digest. The mappings are wrapped in a MappedAssetManifest together with a second manifest
 * chosen by allowUnknownAssets.
 */
package com.torronix.ratpack.asset;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import com.torronix.enterprise.value.ValueType;
import com.torronix.ratpack.apppath.AppPath;

import ratpack.util.Exceptions;

final class AssetManifestProvider implements Provider<AssetManifest> {

    // checksummed files are named <digest>.<logical name>, with a digest of 4 to 32 characters
    private static final Pattern CHECKSUMMED_NAME_PATTERN = Pattern.compile("[a-z0-9]{4,32}\\.(?<name>.+(?:\\.\\w+))");

    // files named <digest>..<name> are not included
    private static final Pattern DIGEST_DIRECTORY_PATTERN = Pattern.compile("[a-z0-9]{4,32}\\.\\..+");

    private final AssetRoots assetRoots;

    private final AssetsConfig config;

    private final AppPath appPath;

    @Inject
    AssetManifestProvider(
        AssetRoots assetsRoots,
        AssetsConfig config,
        AppPath appPath
    ) {
        this.assetRoots = assetsRoots;
        this.config = config;
        this.appPath = appPath;
    }

    public AssetManifest createManifest() {
        String requestPathPrefix = appPath.prefixed(config.appPath());
        // Ensures one separator before the relative file paths, so a prefix of app/assets becomes
        // app/assets/.
        if (!requestPathPrefix.endsWith("/")) {
            requestPathPrefix += "/";
        }
        List<AssetMapping> mappings = scanMappings(requestPathPrefix);
        // With allowUnknownAssets set, the second manifest maps any asset path to prefix plus that
        // path; otherwise it throws IllegalArgumentException.
        AssetManifest onUnknown = config.allowUnknownAssets()
            ? new PrefixedAssetManifest(requestPathPrefix)
            : new UnknownAssetManifest();
        return new MappedAssetManifest(mappings, onUnknown);
    }

    private List<AssetMapping> scanMappings(String requestPathPrefix) {
        ImmutableList.Builder<AssetMapping> mappings = ImmutableList.builder();
        // Roots are scanned in order and the list keeps that order; a file found under two roots
        // yields two mappings.
        for (Path root : assetRoots.roots) {
            // Files.walk holds open directory handles, so try-with-resources closes the stream;
            // its IOException is rethrown unchecked.
            try (Stream<Path> walk = Exceptions.uncheck(() -> Files.walk(root))) {
                walk.filter(Files::isRegularFile)
                    .filter(path -> !path.getFileName().toString().startsWith("."))
                    .filter(path -> !DIGEST_DIRECTORY_PATTERN.matcher(path.getFileName().toString()).matches())
                    .forEach(path -> {
                        String filename = path.getFileName().toString();

                        Matcher matcher = CHECKSUMMED_NAME_PATTERN.matcher(filename);
                        final String logicalFileName;
                        final boolean checksummed;
                        // For a file directly in the root this is an empty path, so resolving the
                        // name yields just the name.
                        Path parentRootRelativePath = root.relativize(path.getParent());
                        // A file at css/ab12cd34.site.css matches with name site.css, giving
                        // logical path css/site.css and request path prefix plus
                        // css/ab12cd34.site.css. The name needs a further dot after the digest, so
                        // site.css alone is not checksummed.
                        if (matcher.matches()) {
                            checksummed = true;
                            logicalFileName = matcher.group("name");
                        } else {
                            checksummed = false;
                            logicalFileName = filename;
                        }

                        String logicalPath = toSlashPath(parentRootRelativePath.resolve(logicalFileName));

                        mappings.add(ValueType.withoutDefaults(AssetMapping.class)
                            .file(path)
                            .checksummed(checksummed)
                            .logicalPath(logicalPath)
                            .requestPath(requestPathPrefix + toSlashPath(parentRootRelativePath.resolve(filename)))
                            .build());
                    });
            }
        }
        return mappings.build();
    }

    private static String toSlashPath(Path path) {
        // Joins path elements with forward slashes whatever the platform separator, so paths look
        // the same on every OS.
        return String.join("/", Iterables.transform(path, Path::toString));
    }

    @Override
    public AssetManifest get() {
        // Each call rescans the roots rather than reusing a manifest.
        return createManifest();
    }

    /**
     * Second manifest that rejects every asset path and finds no mapping.
     */
    private static final class UnknownAssetManifest implements AssetManifest {
        @Override
        public String toRequestPath(String assetPath) {
            throw new IllegalArgumentException("unknown asset: " + assetPath);
        }

        @Override
        public Optional<AssetMapping> findMapping(String requestPath) {
            return Optional.empty();
        }
    }

    /**
     * Second manifest that appends any asset path to the request prefix without checking that the
     * file exists; it finds no mapping either.
     */
    private static final class PrefixedAssetManifest implements AssetManifest {
        private final String requestPathPrefix;

        PrefixedAssetManifest(String prefix) {
            requestPathPrefix = prefix;
        }

        @Override
        public String toRequestPath(String assetPath) {
            return requestPathPrefix + assetPath;
        }

        @Override
        public Optional<AssetMapping> findMapping(String requestPath) {
            return Optional.empty();
        }
    }
}
