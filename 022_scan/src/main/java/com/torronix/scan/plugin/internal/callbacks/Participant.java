package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;

import java.util.Map;

/**
 * User code that collection callbacks run during or belong to: a script or plugin application, a
 * lifecycle listener's execution, or the callbacks of another participant. The tracker gives it its
 * index and its callbacks' participant when it first takes part in an aggregate.
 */
public final class Participant {

    final CollectionCallbackParticipantRef_1_0 ref;
    /**
     * The aggregates of the callbacks run during this participant, by the participant owning them.
     */
    Map<Participant, CallbackAggregate> aggregates;
    int index = -1;
    int compactIndex;
    /**
     * Set once an execution it takes part in has finished; only these go into the scan.
     */
    boolean referenced;
    /**
     * What runs during the callbacks this participant owns.
     */
    Participant callbackParticipant;

    public Participant(CollectionCallbackParticipantRef_1_0 ref) {
        this.ref = ref;
    }
}
