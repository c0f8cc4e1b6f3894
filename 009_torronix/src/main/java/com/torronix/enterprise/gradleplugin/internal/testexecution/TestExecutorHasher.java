/*
 * Hashes test executor descriptors through a single ObjectHasher, built once per instance from a
 * contributor that feeds the descriptor's type, version, path and arguments. The three public
 * methods delegate to that hasher's hash, executorHash and key operations, so all three depend on
 * the same four fields.
 */
package com.torronix.enterprise.gradleplugin.internal.testexecution;

import com.torronix.scan.plugin.internal.hashing.HashContributor;
import com.torronix.scan.plugin.internal.hashing.Hashers;
import com.torronix.scan.plugin.internal.hashing.ObjectHasher;

import java.io.Serializable;

public class TestExecutorHasher {

    private final ObjectHasher<TestExecutorDescriptor> descriptorHasher;

    public TestExecutorHasher() {
        // The fields are put in a fixed order; changing the order or the set of fields changes
        // every value the three methods return.
        descriptorHasher = Hashers.create((HashContributor<TestExecutorDescriptor> & Serializable) (descriptor, hasher) -> {
            hasher.put(descriptor.getType());
            hasher.put(descriptor.getVersion());
            hasher.put(descriptor.getPath());
            hasher.put(descriptor.getArguments());
        });
    }

    public long computeTestExecutorHash(TestExecutorDescriptor testExecutorDescriptor) {
        return descriptorHasher.hash(testExecutorDescriptor);
    }

    public long computeExecutorHash(TestExecutorDescriptor executorDescriptor) {
        return descriptorHasher.executorHash(executorDescriptor);
    }

    public long computeTestExecutorKey(TestExecutorDescriptor testExecutorDescriptor) {
        return descriptorHasher.key(testExecutorDescriptor);
    }

}
