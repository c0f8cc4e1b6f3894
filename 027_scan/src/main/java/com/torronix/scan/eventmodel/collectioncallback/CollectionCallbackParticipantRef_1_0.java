package com.torronix.scan.eventmodel.collectioncallback;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A participant of a collection callback execution: its id and what kind of participant it is.
 */
public class CollectionCallbackParticipantRef_1_0 {

    public final long id;

    public final CollectionCallbackParticipantRefType_1 type;

    @JsonCreator
    public CollectionCallbackParticipantRef_1_0(long id, CollectionCallbackParticipantRefType_1 type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return "CollectionCallbackParticipantRef_1_0{" +
                "id=" + id +
                ", type=" + type +
                '}';
    }
}
