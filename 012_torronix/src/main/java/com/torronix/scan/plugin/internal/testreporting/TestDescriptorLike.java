package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.scan.plugin.internal.store.DescriptorSpec;

/**
 * A test as the test reporting knows it: by its name and class name.
 */
public interface TestDescriptorLike extends DescriptorSpec.Describable {

    String name();

    String className();
}
