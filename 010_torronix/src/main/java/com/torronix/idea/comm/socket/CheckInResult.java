/*
 * Holds the outcome of the check-in handshake: a status and the two event type wish lists the peer
 * asked for. The factories keep the rule that a rejected result carries empty lists, so callers
 * can read the lists without first checking the status.
 */
package com.torronix.idea.comm.socket;

import com.torronix.idea.comm.handshake.HandshakeStatus;

import java.util.Collections;
import java.util.List;

public class CheckInResult {

        public final HandshakeStatus status;
        public final List<String> eventTypesWishList;
        public final List<String> customEventTypesWishList;

        static CheckInResult accepted(List<String> eventTypesWishList, List<String> customEventTypesWishList) {
            return new CheckInResult(HandshakeStatus.OK, eventTypesWishList, customEventTypesWishList);
        }

        /**
         * Whatever status is passed here, the lists are empty rather than null, so iterating them
         * on rejection is harmless.
         */
        static CheckInResult rejected(HandshakeStatus checkInStatus) {
            return new CheckInResult(
                checkInStatus, Collections.<String>emptyList(), Collections.<String>emptyList());
        }

        private CheckInResult(
            HandshakeStatus checkInStatus,
            List<String> eventTypesWishList, List<String> customEventTypesWishList) {
            this.status = checkInStatus;
            this.eventTypesWishList = eventTypesWishList;
            this.customEventTypesWishList = customEventTypesWishList;
        }

}
