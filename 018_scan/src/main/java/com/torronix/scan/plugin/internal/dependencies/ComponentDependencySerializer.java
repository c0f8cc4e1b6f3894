/*
 * Feeds a ComponentDependency_2_0 into a digest sink so that equal dependencies map to the same id
 * in ResolutionDataCollector.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

final class ComponentDependencySerializer implements ValueHasher {

    static final ComponentDependencySerializer INSTANCE = new ComponentDependencySerializer();

    private ComponentDependencySerializer() {
    }

    @Override
    public final void hashInto(Object value, DigestSink sink) {
        ComponentDependency_2_0 dependency = (ComponentDependency_2_0) value;
        sink.put(dependency.to);
        sink.put(dependency.attempted);
        sink.put(dependency.attemptedReason);
        sink.put(dependency.requested);
    }

}
