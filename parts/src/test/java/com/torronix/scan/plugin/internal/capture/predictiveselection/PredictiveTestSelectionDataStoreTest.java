package com.torronix.scan.plugin.internal.capture.predictiveselection;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionMode;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile;
import com.torronix.enterprise.testacceleration.client.selection.SelectionErrorType;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.pts.TestSelectionStarted_1_1;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A test task's selection as the store sends it to the scan, each event written in the scan's
 * format and read back as its type there.
 */
class PredictiveTestSelectionDataStoreTest {

    private final List<EventData> events = new ArrayList<>();
    private final EventSink sink = (timestamp, data) -> events.add(readBack(data));
    private final ValueStore<TaskNodeId> taskIds = ValueStores.create();
    private final PredictiveTestSelectionDataStore store = new PredictiveTestSelectionDataStore(sink, taskIds, new ExceptionDataStore(sink));
    private final TaskKey task = TaskKey.of(":", ":test", 7);

    @Test
    void theSelectionOfATaskIsInTheScanUnderTheTasksId() {
        long taskId = taskIds.getId(task);
        store.selectionStarted(Timestamp.of(1), task, SelectionMode.RELEVANT_TESTS);
        store.selectionFinished(Timestamp.of(2), task, Result.left(new SelectionOutcome(Map.of("SubtractionSample", 1), Map.of("AdditionSample", 2),
            Map.of("AdditionSample", Duration.ofSeconds(3)))), Optional.of(SelectionProfile.STANDARD));

        TestSelectionStarted_1_1 started = (TestSelectionStarted_1_1) events.get(0);
        assertEquals(taskId, started.task);
        assertEquals("RELEVANT_TESTS", started.selectionMode);
        TestSelectionFinished_1_1 finished = (TestSelectionFinished_1_1) events.get(1);
        assertEquals(taskId, finished.task);
        assertEquals(Map.of("SubtractionSample", 1), finished.selectedTestClasses);
        assertEquals(Map.of("AdditionSample", 2), finished.notSelectedTestClasses);
        assertEquals(Map.of("AdditionSample", 3000L), finished.notSelectedTestClassDurations);
        assertNull(finished.failureType);
        assertEquals("STANDARD", finished.selectionProfile);
    }

    @Test
    void noSelectionIsInTheScanWithItsTypeAndFailure() {
        store.selectionFinished(Timestamp.of(2), task, Result.right(new FailureOutcome(SelectionErrorType.BUILD_AGENT_NETWORK_UNAVAILABLE, new IOException("refused"))), Optional.empty());

        // The failure's exception goes first, then the event naming it.
        TestSelectionFinished_1_1 finished = (TestSelectionFinished_1_1) events.get(events.size() - 1);
        assertEquals("BUILD_AGENT_NETWORK_UNAVAILABLE", finished.failureType);
        assertNotNull(finished.failure);
        assertTrue(finished.selectedTestClasses.isEmpty() && finished.notSelectedTestClasses.isEmpty(), finished.toString());
        assertNull(finished.selectionProfile);
    }

    private static EventData readBack(EventData data) {
        KryoEventSerializer codec = new KryoEventSerializer();
        EventDataHolder type = BuildToolVersionedEventTypes.forEventClass(data.getClass());
        return codec.deserialize(new ByteArrayInputStream(codec.serialize(data)), type);
    }
}
