package com.torronix.scan.eventmodel.build.participant;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ParticipantRecord implements Reportable {

    public final long id;
    public final ParticipantType participantType;

    public ParticipantRecord(long id, ParticipantType participantType) {
        this.id = id;
        this.participantType = participantType;
    }

    @Override
    public String toString() {
        return "ParticipantRecord{" + "id=" + id + ", participantType=" + participantType + "}";
    }
}
