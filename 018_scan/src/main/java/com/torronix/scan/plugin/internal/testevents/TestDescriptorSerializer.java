/*
 * Feeds a descriptor's name, class name and composite flag into a digest, giving the value that
 * DigestIdMapper uses to assign ids. The order of the three puts is part of the digest.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

final class TestDescriptorSerializer implements ValueHasher<TestDescriptorInternal> {
  static final ValueHasher<TestDescriptorInternal> descriptorSerializer = new TestDescriptorSerializer();

  private TestDescriptorSerializer() {
  }

  @Override
  public void hashInto(TestDescriptorInternal descriptor, DigestSink digest) {
    digest.putString(descriptor.getName());
    digest.putString(descriptor.getClassName());
    digest.putBoolean(descriptor.isComposite());
  }
}
