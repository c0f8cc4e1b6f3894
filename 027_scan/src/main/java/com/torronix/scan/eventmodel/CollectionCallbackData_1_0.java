/*
 * Bundles two lists about collection callbacks, the participant references and the aggregated
 * executions, into one immutable event payload built through the annotated constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackExecutionAggregate_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "5.1")
@PluginVersion(since = "2.2")
public class CollectionCallbackData_1_0 implements EventData {
    /**
     * The wildcard element types accept lists of any subtype of the reference and aggregate types,
     * and the language lets these fields be read but not have typed elements added.
     */
    public final List<? extends CollectionCallbackParticipantRef_1_0> participants;
    public final List<? extends CollectionCallbackExecutionAggregate_1_0> executions;

    @JsonCreator
    public CollectionCallbackData_1_0(
        List<? extends CollectionCallbackParticipantRef_1_0> participants,
        List<? extends CollectionCallbackExecutionAggregate_1_0> executions
    ) {
        // Both lists pass through checkNotNull and then checkNonNullValues, and the returned value
        // is what gets stored.
        this.participants = Preconditions.checkNonNullValues(checkNotNull(participants));
        this.executions = Preconditions.checkNonNullValues(checkNotNull(executions));
    }

    @Override
    public String toString() {
        return "CollectionCallbackData_1_0{"
            + "participants=" + participants
            + ", executions=" + executions
            + '}';
    }
}
