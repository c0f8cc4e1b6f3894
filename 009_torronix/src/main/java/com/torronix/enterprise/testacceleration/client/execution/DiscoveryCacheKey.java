/*
 * Immutable value that pairs an input fingerprint with the must-run, local and remote test
 * criteria of a discovery command and reduces them to one string key. The key is a Murmur3 128-bit
 * hash. It is computed lazily on first access to cacheKey and then reused, so equal inputs and
 * equal include sets give the same string whatever the set iteration order.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.scan.plugin.internal.dep.com.google.common.hash.Hasher;
import com.torronix.scan.plugin.internal.dep.com.google.common.hash.Hashing;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.Consumer;

import com.torronix.enterprise.core.api.model.input.fingerprint.InputFingerprint;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RemoteExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestCriteria;

import org.immutables.value.Value;

@KeepNameAndProperties
@Value.Immutable
abstract class DiscoveryCacheKey {

    /**
     * Takes only the three criteria from the command; nothing else in the command affects the key.
     */
    static DiscoveryCacheKey of(InputFingerprint inputFingerprint, DiscoverTestsCommand cmd) {
        return of(
            inputFingerprint,
            cmd.getMustRunCriteria(),
            cmd.getLocalExecutionCriteria(),
            cmd.getRemoteExecutionCriteria()
        );
    }

    static DiscoveryCacheKey of(
        InputFingerprint inputFingerprint,
        MustRunCriteria mustRunCriteria,
        LocalExecutionCriteria localExecutionCriteria,
        RemoteExecutionCriteria remoteExecutionCriteria
    ) {
        return ImmutableDiscoveryCacheKey.create(inputFingerprint, mustRunCriteria, localExecutionCriteria, remoteExecutionCriteria);
    }

    abstract InputFingerprint inputFingerprint();

    abstract MustRunCriteria mustRunCriteria();

    abstract LocalExecutionCriteria localExecutionCriteria();

    abstract RemoteExecutionCriteria remoteExecutionCriteria();

    @Value.Lazy
    String cacheKey() {
        // Feeds the fingerprint bytes first, then the three criteria in this fixed order, so
        // reordering these calls changes every key; the hash is returned as hex text.
        Hasher hasher = Hashing.murmur3_128().newHasher();
        hasher.putBytes(inputFingerprint().getBytes());
        putCriteria(hasher, mustRunCriteria());
        putCriteria(hasher, localExecutionCriteria());
        putCriteria(hasher, remoteExecutionCriteria());
        return hasher.hash().toString();
    }

    private static void putCriteria(Hasher hasher, TestCriteria criteria) {
        putStrings(hasher, criteria.getIncludeClasses());
        putStrings(hasher, criteria.getIncludeAnnotationClasses());
    }

    // Size first, then the sorted entries, so the hash does not depend on set iteration order
    private static void putStrings(Hasher hasher, Set<String> entries) {
        // The count keeps adjacent sets apart: includeClasses {a, b} with no annotations hashes as
        // 2, a, b, 0, while {a} with annotations {b} hashes as 1, a, 1, b.
        hasher.putInt(entries.size());
        entries.stream()
            .sorted()
            .forEach((Consumer<String> & Serializable) c -> hasher.putString(c, StandardCharsets.UTF_8));
    }

}
