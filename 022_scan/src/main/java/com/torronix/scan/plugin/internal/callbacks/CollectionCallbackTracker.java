/*
 * Counts collection callback executions per pair of participants and turns the counts into a
 * compact event payload. aggregateFor gives each participant an index the first time it takes part
 * and records it in the shared participants list. It then starts an execution on the aggregate
 * kept in the user's map under the executing participant. buildData later walks that list in index
 * order, gives referenced participants dense indexes and remaps back references to them. It then
 * emits the aggregates that have a count above zero, sorted, with repeated refs left out.
 */
package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackExecutionAggregate_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRefType_1;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public final class CollectionCallbackTracker {
    /**
     * Sorts by the during participant's index, then by the owner's, so aggregates that share a
     * during participant sit next to each other and buildAggregates can leave out repeated refs.
     */
    private static final Comparator<CallbackAggregate> aggregateOrder =
        Comparator.<CallbackAggregate>comparingInt((ToIntFunction<CallbackAggregate> & Serializable) a -> a.during.index)
            .thenComparingInt((ToIntFunction<CallbackAggregate> & Serializable) a -> a.owner.index);

    private final List<Participant> participants = new ArrayList<>();

    /**
     * One aggregate exists per user and executing participant, found by identity. Both
     * participants get their index on the first call for that pair, and each call starts a new
     * execution on that same aggregate.
     */
    public CallbackAggregate.Execution aggregateFor(Participant user, CallbackOwner execution, Timestamp executionStart) {
        if (user.aggregates == null) {
            user.aggregates = new IdentityHashMap<>();
        }
        return user.aggregates
            .computeIfAbsent(
                execution.participant,
                (Function<Participant, CallbackAggregate> & Serializable) j ->
                    new CallbackAggregate(
                        assignParticipant(user),
                        assignParticipant(execution.participant)))
            .start(executionStart);
    }

    /**
     * An index of -1 marks an unassigned participant. The assigned index is its position in
     * participants, and its back reference uses that same number as id; later calls return it
     * unchanged.
     */
    private Participant assignParticipant(Participant j) {
        if (j.index == -1) {
            j.index = participants.size();
            j.callbackParticipant =
                new Participant(
                    new CollectionCallbackParticipantRef_1_0(participants.size(), CollectionCallbackParticipantRefType_1.COLLECTION_CALLBACK));
            participants.add(j);
        }
        return j;
    }

    public CollectionCallbackData_1_0 buildData() {
        if (participants.isEmpty()) {
            return null;
        }

        // remap participant indexes to be compact, only including the ones we have recorded callbacks for
        long[] participantIndexes = new long[participants.size()];
        List<CollectionCallbackParticipantRef_1_0> participantRefs = new ArrayList<>();
        List<CallbackAggregate> aggregates = new ArrayList<>(2 * participants.size());
        for (Participant j : participants) {
            if (j.referenced) {
                int size = participantRefs.size();
                // Compact indexes count only referenced participants in list order: if
                // participants 0 and 2 are referenced and 1 is not, they map to 0 and 1.
                participantIndexes[j.index] = size;
                j.compactIndex = size;

                CollectionCallbackParticipantRef_1_0 ref = j.ref;
                // The remap reads a slot filled earlier in this loop, so the target must have a
                // smaller original index than this participant.
                if (ref.type == CollectionCallbackParticipantRefType_1.COLLECTION_CALLBACK) {
                    // back reference, remap to the new index
                    long newIndex = participantIndexes[(int)ref.id];
                    ref = new CollectionCallbackParticipantRef_1_0(newIndex, CollectionCallbackParticipantRefType_1.COLLECTION_CALLBACK);
                }
                participantRefs.add(ref);
            }

            if (j.aggregates != null) {
                for (CallbackAggregate a : j.aggregates.values()) {
                    // Aggregates with no counted execution are left out of the payload.
                    if (a.count > 0) {
                        aggregates.add(a);
                    }
                }
            }
        }

        // order for optimization
        aggregates.sort(aggregateOrder);
        List<CollectionCallbackExecutionAggregate_1_0> aggregateRefs = buildAggregates(aggregates);
        return new CollectionCallbackData_1_0(participantRefs, aggregateRefs);
    }

    private List<CollectionCallbackExecutionAggregate_1_0> buildAggregates(List<CallbackAggregate> aggregates) {
        List<CollectionCallbackExecutionAggregate_1_0> result = new ArrayList<>(aggregates.size());
        int prevDuringRef = -1;
        int prevOwnerRef = -1;
        for (CallbackAggregate a : aggregates) {
            Integer ownerRef = null;
            // A ref is null when it equals the previous aggregate's, and the -1 start makes the
            // first aggregate carry both. Sorted pairs (0,1), (0,2), (1,2) give during/owner refs
            // (0,1), (null,2), (1,null).
            if (prevOwnerRef < 0 || prevOwnerRef != a.owner.compactIndex) {
                // new owner
                ownerRef = a.owner.compactIndex;
                prevOwnerRef = ownerRef;
            }
            Integer duringRef = null;
            if (prevDuringRef < 0 || prevDuringRef != a.during.compactIndex) {
                duringRef = a.during.compactIndex;
                prevDuringRef = duringRef;
            }
            result.add(new CollectionCallbackExecutionAggregate_1_0(duringRef, ownerRef, a.count));
        }
        return result;
    }
}
