/*
 * Collects every class path copy of a resource directory as a Path, in class loader order, and
 * mounts jar entries through the zip file system provider. It records only the file systems it
 * opened itself, so close releases those and leaves ones opened elsewhere alone. Roots inside jars
 * stop working once they are closed.
 */
package com.torronix.ratpack.asset;

import com.google.common.collect.ImmutableList;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The directories that hold the assets: each class path entry's copy of the resource path. Roots in
 * jars are opened as file systems, which {@link #close()} closes.
 */
final class AssetRoots implements Closeable {

    final List<Path> roots;
    private final List<FileSystem> fileSystems;

    private AssetRoots(List<Path> roots, List<FileSystem> fileSystems) {
        this.roots = roots;
        this.fileSystems = fileSystems;
    }

    static AssetRoots fromResourcePath(String resourcePath) {
        ImmutableList.Builder<Path> roots = ImmutableList.builder();
        List<FileSystem> fileSystems = new ArrayList<>();
        try {
            // The context class loader's getResources lists the resource once for each class path
            // entry that holds it, and that order decides which root comes first.
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(resourcePath))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fileSystem;
                    try {
                        fileSystem = FileSystems.newFileSystem(uri, Collections.emptyMap());
                        fileSystems.add(fileSystem);
                    } catch (FileSystemAlreadyExistsException e) {
                        fileSystem = FileSystems.getFileSystem(uri);
                    }
                    roots.add(fileSystem.provider().getPath(uri));
                } else {
                    // Directories on the plain file system need no mount.
                    roots.add(Path.of(uri));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        return new AssetRoots(roots.build(), fileSystems);
    }

    @Override
    public void close() throws IOException {
        for (FileSystem fileSystem : fileSystems) {
            fileSystem.close();
        }
    }
}
