/*
 * Sends one track message; the returned Operation does the work when it is executed.
 */
package com.torronix.ratpack.usertracking.segment;

import ratpack.exec.Operation;

public interface SegmentSender {

    Operation sendTrackMessage(TrackMessage trackMessage);
}
