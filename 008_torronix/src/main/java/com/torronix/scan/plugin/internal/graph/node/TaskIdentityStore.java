/*
 * Gives task keys ids through AttributeIdentifiers, whose factory makes a TaskIdentity_1_0 from
 * the id and the key's build and task paths. The store registers itself as a component data
 * listener on construction, and each final component data it receives is passed to the identifiers
 * to complete.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.eventmodel.gradle.TaskIdentity_1_0;
import com.torronix.scan.plugin.internal.event.BuildEventSink;
import com.torronix.scan.plugin.internal.event.context.EventContext;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore.ComponentData;
import com.torronix.scan.plugin.internal.graph.component.ComponentDataStore.ComponentDataListener;
import com.torronix.scan.plugin.internal.identity.AttributeIdentifiers;
import com.torronix.scan.plugin.internal.identity.IdStore;

public class TaskIdentityStore implements ComponentDataListener {

    private final AttributeIdentifiers<TaskKey, TaskIdentity_1_0, ComponentData> store;


    public TaskIdentityStore(ComponentDataStore componentDataStore, BuildEventSink eventSink, IdStore<CacheKey> idStore) {
        // The factory ignores its data argument and uses only the id and key.
        this.store = AttributeIdentifiers.create(idStore, eventSink, (id, key) -> data -> new TaskIdentity_1_0(id, key.getBuildPath(), key.getTaskPath()));
        componentDataStore.addListener(this);
    }

    /**
     * Returns the long the identifiers assign to key, passing the event context along.
     */
    public long lookupTimestamp(TaskKey key, EventContext timestamp) {
        return store.idFor(key, timestamp);
    }

    @Override
    public void onComponentData(ComponentData finalComponentData) {
        store.complete(finalComponentData);
    }
}
