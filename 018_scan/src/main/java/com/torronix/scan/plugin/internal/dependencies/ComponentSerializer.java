/*
 * Hashes a Component_2_0 by its identity, its selection reason and its dependency ids, giving
 * equal components the same id.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

final class ComponentSerializer implements ValueHasher {

    static final ComponentSerializer INSTANCE = new ComponentSerializer();

    private ComponentSerializer() {
    }

    @Override
    public final void hashInto(Object value, DigestSink sink) {
        Component_2_0 component = (Component_2_0) value;
        sink.put(component.identity);
        sink.put(component.selectionReason);

        // Dependency ids are fed in list order, so that order is part of what is hashed.
        for (Long dependency : component.dependencies) {
            sink.put(dependency);
        }
    }

}
