/*
 * Sends one failed test selection through the predictive test selection store and checks the
 * TestSelectionFinished_1_1 event as the scan would read it. Every event that the store or its
 * exception store emits lands in one list only after a serialize-and-deserialize round trip, so a
 * field the scan format drops shows up as missing. The test reads the last event, since the
 * failure's exception events come ahead of it.
 */
package com.torronix.scan.plugin.internal.capture.predictiveselection;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile;
import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.pts.TestSelectionFinished_1_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.store.ValueStore;
import com.torronix.scan.plugin.internal.store.ValueStores;
import com.torronix.scan.server.compatibility.BuildToolVersionedEventTypes;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A test task's selection that made none, as the store sends it to the scan, each event written
 * in the scan's format and read back as its type there (the selection made is shown through the
 * example's Test task in PredictiveTestSelectionTest).
 */
class PredictiveTestSelectionDataStoreTest {

    private final List<EventData> events = new ArrayList<>();
    private final EventSink sink = (timestamp, data) -> events.add(readBack(data));
    private final ValueStore<TaskNodeId> taskIds = ValueStores.create();
    /**
     * The exception store writes into the same sink, so exception events share the list with the
     * store's own events.
     */
    private final PredictiveTestSelectionDataStore store = new PredictiveTestSelectionDataStore(sink, taskIds, new ExceptionDataStore(sink));
    private final TaskKey task = TaskKey.of(":", ":test", 7);

    @Test
    void noSelectionIsInTheScanWithItsTypeAndFailure() {
        // The id is taken before the selection, so that the event's task id can be compared with
        // the one this key maps to.
        long taskId = taskIds.getId(task);
        // A right Result holding a failure outcome, with no profile: the event should carry the
        // error type's name, the exception and empty class lists.
        store.selectionFinished(Timestamp.of(2), task, Result.right(new FailureOutcome(SelectionErrorType.BUILD_AGENT_NETWORK_UNAVAILABLE, new IOException("refused"))), Optional.empty());

        // The failure's exception goes first, then the event naming it.
        TestSelectionFinished_1_1 finished = (TestSelectionFinished_1_1) events.get(events.size() - 1);
        assertEquals(taskId, finished.task);
        assertEquals("BUILD_AGENT_NETWORK_UNAVAILABLE", finished.failureType);
        assertNotNull(finished.failure);
        assertTrue(finished.selectedTestClasses.isEmpty() && finished.notSelectedTestClasses.isEmpty(), finished.toString());
        // The empty Optional profile becomes a null field.
        assertNull(finished.selectionProfile);
    }

    private static EventData readBack(EventData data) {
        KryoEventSerializer codec = new KryoEventSerializer();
        EventDataHolder type = BuildToolVersionedEventTypes.forEventClass(data.getClass());
        // Looks up the scan event type for the data's class, then writes and reads the event with
        // the same Kryo codec; each call builds a fresh codec.
        return codec.deserialize(new ByteArrayInputStream(codec.serialize(data)), type);
    }
}
