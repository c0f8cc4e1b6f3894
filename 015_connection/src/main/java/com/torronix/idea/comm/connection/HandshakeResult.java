/*
 * Carries the outcome of the check-in handshake: either OK with the event type lists the IDE side
 * asked for, or the status that ended the handshake with empty lists. The two static factories are
 * the only way to build one, so a rejected result never carries event types.
 */
package com.torronix.idea.comm.connection;

import com.torronix.idea.comm.handshake.HandshakeStatus;

import java.util.Collections;
import java.util.List;

public class HandshakeResult {

    public final HandshakeStatus status;
    public final List<String> eventTypes;
    public final List<String> customEventTypes;

    static HandshakeResult acceptedWith(List<String> eventTypesWishList, List<String> customEventTypesWishList) {
        return new HandshakeResult(HandshakeStatus.OK, eventTypesWishList, customEventTypesWishList);
    }

    static HandshakeResult rejectedWith(HandshakeStatus checkInStatus) {
        // Empty lists rather than null, so readers can iterate without checking the status first.
        return new HandshakeResult(checkInStatus, Collections.emptyList(), Collections.emptyList());
    }

    private HandshakeResult(HandshakeStatus checkInStatus, List<String> eventTypesWishList, List<String> customEventTypesWishList) {
        this.status = checkInStatus;
        this.eventTypes = eventTypesWishList;
        this.customEventTypes = customEventTypesWishList;
    }

}
