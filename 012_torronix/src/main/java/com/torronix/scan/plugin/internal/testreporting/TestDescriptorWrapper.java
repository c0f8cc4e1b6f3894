/*
 * Adapts a Gradle internal test descriptor, paired with its executor descriptor, to the plugin's
 * descriptor interfaces. The create factory picks one of two subclasses by Gradle version. The
 * subclasses differ only in displayName, which either reads the wrapped descriptor or returns
 * null. Name, class name and composite flag are read from the wrapped descriptor on every call,
 * and appendTo writes all four values in a fixed order.
 */
package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorAwareTestDescriptor;
import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.store.DescriptorSpec;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

public abstract class TestDescriptorWrapper implements ExecutorAwareTestDescriptor, TestDescriptorLike {

    /**
     * Public so that callers can reach the Gradle descriptor, and read directly by the subclass
     * that returns the display name.
     */
    public final TestDescriptorInternal descriptor;
    final ExecutorDescriptor executorDescriptor;

    // Display names are only read from Gradle versions that provide them.
    public static TestDescriptorWrapper create(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor, BuildAgentVersion gradleVersion) {
        return gradleVersion.isAtLeast(GradleVersions.TEST_DISPLAY_NAMES)
            ? new DisplayNameTestDescriptor(testDescriptor, executorDescriptor)
            : new NullDisplayNameTestDescriptor(testDescriptor, executorDescriptor);
    }

    /**
     * Package-private, so code outside this package can obtain instances only through create.
     */
    TestDescriptorWrapper(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor) {
        this.descriptor = testDescriptor;
        this.executorDescriptor = executorDescriptor;
    }

    @Override
    public String name() {
        return descriptor.getName();
    }

    @Override
    public String className() {
        return descriptor.getClassName();
    }

    public boolean isComposite() {
        return descriptor.isComposite();
    }

    @Override
    public void appendTo(DescriptorSpec spec) {
        // The values go in a fixed order: name, class name, composite flag, display name. On older
        // Gradle versions the null display name is still put, so exactly four values are always
        // written.
        spec.put(name());
        spec.put(className());
        spec.put(isComposite());
        spec.put(displayName());
    }

    @Override
    public ExecutorDescriptor getExecutorDescriptor() {
        return executorDescriptor;
    }

    public abstract String displayName();

    private static final class DisplayNameTestDescriptor extends TestDescriptorWrapper {

        DisplayNameTestDescriptor(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor) {
            super(testDescriptor, executorDescriptor);
        }

        @Override
        public String displayName() {
            return descriptor.getDisplayName();
        }
    }

    private static final class NullDisplayNameTestDescriptor extends TestDescriptorWrapper {

        NullDisplayNameTestDescriptor(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor) {
            super(testDescriptor, executorDescriptor);
        }

        @Override
        public String displayName() {
            // Chosen below TEST_DISPLAY_NAMES, where the wrapped descriptor is never asked for a
            // display name.
            return null;
        }
    }
}
