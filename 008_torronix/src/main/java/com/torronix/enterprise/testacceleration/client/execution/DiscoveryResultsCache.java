/*
 * Keeps test discovery results on disk, one file per cache key, and trims the directory to a
 * maximum entry count. Loading reads a single codec-encoded DiscoveryResultMessage and turns it
 * back into a TestDiscoveryResult. Storing writes the same message form and then evicts the oldest
 * files. If no directory is set or the maximum is missing or not positive, all three operations do
 * nothing. I/O and decode problems are logged at debug level and never propagate, so a broken
 * cache only ever costs a rediscovery.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import com.torronix.enterprise.java.util.Pluralizer;
import com.torronix.enterprise.testdistribution.launcher.TestDiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResultMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import org.gradle.internal.classpath.declarations.FileInputStreamInterceptorsDeclaration;
import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryResultsCache implements DiscoveryCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiscoveryResultsCache.class);

    /**
     * Both settings are optional; isCachingDisabled checks them, and the later .get() calls rely
     * on that check.
     */
    private final Optional<Path> cacheDirectory;
    private final Optional<Integer> maxEntriesCount;

    /* package */ DiscoveryResultsCache(Optional<Path> discoveryResultsCacheDirectory, Optional<Integer> discoveryResultsCacheMaxEntriesCount) {
        this.cacheDirectory = discoveryResultsCacheDirectory;
        this.maxEntriesCount = discoveryResultsCacheMaxEntriesCount;
    }

    @Override
    public Optional<TestDiscoveryResult> loadDiscoveryResult(DiscoveryCacheKey cacheKey) {
        // This check must come first because cacheDirectory.get() below would throw on an empty
        // Optional.
        if (isCachingDisabled()) {
            LOGGER.debug("Discovery results cache is disabled");
            return Optional.empty();
        }

        File cacheFile = cacheFileFor(cacheDirectory.get(), cacheKey);
        try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
            FileInputStreamInterceptorsDeclaration.interceptFileInputStreamConstructor(inputStream, cacheFile, "com.torronix.enterprise.testacceleration.client.execution.f");
            // The file holds exactly one message, and only that first message is read.
            LauncherMessage launcherMessage = (LauncherMessage) MessageCodec.defaultCodec().wrap(inputStream).read();
            // Any other message type falls through to the empty result and counts as a cache miss.
            if (launcherMessage instanceof DiscoveryResultMessage) {
                DiscoveryResultMessage discoveryMessage = (DiscoveryResultMessage) launcherMessage;
                LOGGER.debug("Retrieved discovery results from cache for {}", cacheKey.getId());
                return Optional.of(TestDiscoveryResult.of(discoveryMessage.getTestPlans(), discoveryMessage.getMustRunTests()));
            }
        } catch (FileNotFoundException fileNotFoundException) {
            LOGGER.debug("Discovery results cache file not found: {}", cacheFile);
        } catch (Exception ex) {
            LOGGER.debug("Could not read discovery results cache for {}", cacheKey.getId(), ex);
        }

        return Optional.empty();
    }

    @Override
    public void storeDiscoveryResult(DiscoveryCacheKey cacheKey, TestDiscoveryResult testDiscoveryResult) {
        if (isCachingDisabled()) {
            LOGGER.debug("Discovery results cache is disabled");
            return;
        }

        DiscoveryResultMessage discoveryMessage = DiscoveryResultMessage.create(testDiscoveryResult.getTestPlan(), testDiscoveryResult.getMustRunTests());
        // The directory is created on demand here, so a cache that has not been written yet needs
        // no setup.
        try (FileOutputStream outputStream = openCacheFileForWriting(cacheDirectory.get(), cacheKey)) {
            MessageCodec.defaultCodec().wrap(outputStream).write(discoveryMessage);
            LOGGER.debug("Stored discovery results in cache for {}", cacheKey.getId());
        } catch (IOException e) {
            LOGGER.debug("Failed to store test discovery results in cache", e);
        }

        // Eviction runs even when the write failed, so the directory is still trimmed to the
        // limit.
        evictOldEntries();
    }

    public void evictOldEntries() {
        if (isCachingDisabled()) {
            return;
        }
        File[] files = FileInterceptorsDeclaration.intercept_listFiles(cacheDirectory.get().toFile(), "com.torronix.enterprise.testacceleration.client.execution.f");
        // A null listing, for example when the directory does not exist yet, means there is
        // nothing to evict.
        if (files == null) {
            return;
        }
        // Every regular file in the directory counts as an entry, sorted oldest first by
        // modification time.
        List<File> filesToDelete = Arrays.stream(files)
                .filter(file -> FileInterceptorsDeclaration.intercept_isFile(file, "com.torronix.enterprise.testacceleration.client.execution.f"))
                .sorted(Comparator.comparingLong(File::lastModified))
                .collect(Collectors.toList());

        // The oldest size minus max files are deleted; with 7 files and a maximum of 5, subList(0,
        // 2) removes the two oldest, and with 3 files Math.max clamps the range to empty. Failed
        // deletes add 0 to the count.
        long countOfDeletedEntries = filesToDelete.subList(0, Math.max(0, filesToDelete.size() - this.maxEntriesCount.get()))
                .stream()
                .mapToLong(file -> file.delete() ? 1 : 0)
                .sum();

        if (countOfDeletedEntries > 0) {
            LOGGER.debug("Removed {} {} from discovery results cache", countOfDeletedEntries, Pluralizer.pluralize(countOfDeletedEntries, "entry", "entries"));
        }
    }

    private boolean isCachingDisabled() {
        // A maximum of 0 or less disables caching as fully as an absent directory does.
        return !cacheDirectory.isPresent() || !maxEntriesCount.map(integer -> integer > 0).orElse(false);
    }

    private static FileOutputStream openCacheFileForWriting(Path cacheDirectory, DiscoveryCacheKey cacheKey) throws IOException {
        Files.createDirectories(cacheDirectory);
        return new FileOutputStream(cacheFileFor(cacheDirectory, cacheKey));
    }

    private static File cacheFileFor(Path cacheDirectory, DiscoveryCacheKey cacheKey) {
        // Equal key ids map to the same file, so storing again overwrites the earlier entry.
        return cacheDirectory.resolve(cacheKey.getId() + ".bin").toFile();
    }

}
