/*
 * Drives a collection callback tracker through nested and repeated callback executions and checks
 * the data it builds. It checks which participants are kept, the compact index each one gets, and
 * how the durations of one participant and owner pair are summed.
 */
package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackExecutionAggregate_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRefType_1;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CollectionCallbackTrackerTest {

    /**
     * Only the participants of finished executions go into the data, under compact indexes (a
     * callback participant's back reference follows its owner's); repeated executions of a pair add
     * up, and an aggregate repeating the previous one's participant leaves it out.
     */
    @Test
    void theDataHoldsTheFinishedExecutionsByCompactParticipantIndexes() {
        CollectionCallbackTracker tracker = new CollectionCallbackTracker();
        // A tracker with nothing recorded builds no data at all, not an empty one.
        assertNull(tracker.buildData());
        Participant unfinished = participant(9, CollectionCallbackParticipantRefType_1.PLUGIN);
        Participant script = participant(7, CollectionCallbackParticipantRefType_1.SCRIPT);
        Participant plugin = participant(3, CollectionCallbackParticipantRefType_1.PLUGIN);

        // This execution never finishes, so participant 9 must not show up in the data.
        tracker.aggregateFor(unfinished, new CallbackOwner(script), at(0));
        CallbackAggregate.Execution pluginsCallback = tracker.aggregateFor(script, new CallbackOwner(plugin), at(0));
        // The script's callback runs within the plugin's.
        tracker.aggregateFor(pluginsCallback.callbackParticipant(), new CallbackOwner(script), at(2)).finish(at(5));
        pluginsCallback.finish(at(10));
        // A second script-under-plugin execution of 4 ms is added to the first one's 10 ms, giving
        // the 14 asserted below.
        tracker.aggregateFor(script, new CallbackOwner(plugin), at(20)).finish(at(24));
        tracker.aggregateFor(script, new CallbackOwner(script), at(30)).finish(at(31));

        CollectionCallbackData_1_0 data = tracker.buildData();
        // The indexes are script 0 and plugin 1, then the plugin's callback 2 right after its
        // owner; the callback's id 1 matches the plugin's index.
        assertEquals(Arrays.asList("SCRIPT 7", "PLUGIN 3", "COLLECTION_CALLBACK 1"),
            data.participants.stream().map(CollectionCallbackTrackerTest::toString).collect(Collectors.toList()));
        // Each row is participant, owner and duration. Script under script takes 31 - 30 = 1.
        // Script under plugin repeats the previous row's participant, so that is null, with owner
        // 1 and 14 ms. The callback (2) under script takes 5 - 2 = 3.
        assertEquals(Arrays.asList("0 0 1", "null 1 14", "2 0 3"),
            data.executions.stream().map(CollectionCallbackTrackerTest::toString).collect(Collectors.toList()));
    }

    private static Participant participant(long id, CollectionCallbackParticipantRefType_1 type) {
        return new Participant(new CollectionCallbackParticipantRef_1_0(id, type));
    }

    private static Timestamp at(long millis) {
        return Timestamp.of(millis);
    }

    private static String toString(CollectionCallbackParticipantRef_1_0 ref) {
        return ref.type + " " + ref.id;
    }

    private static String toString(CollectionCallbackExecutionAggregate_1_0 aggregate) {
        return aggregate.during + " " + aggregate.owner + " " + aggregate.duration;
    }
}
