/*
 * Checks how the artifact transform sink holds events until the capture setting is final. With the
 * setting true, held and later events reach the delegate, and the event sent through the disabled
 * sink does not. With it false, the held event is dropped, and the delegate gets a marker tag plus
 * the disabled sink's event. A recording delegate receives what is written and reports it as tag
 * strings.
 */
package com.torronix.scan.plugin.internal.artifacttransform;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ArtifactTransformEventSinkTest {

    @Test
    void eventsSentBeforeTheSettingsAreFinalAreWrittenOnlyThroughTheSinkOfTheFinalSetting() {
        Recording enabledDelegate = new Recording();
        ArtifactTransformEventSink enabled = new ArtifactTransformEventSink(enabledDelegate);
        enabled.send(Timestamp.of(1), new UserTag_1_0("step"));
        enabled.getDisabledSink().send(Timestamp.of(2), new UserTag_1_0("disabled only"));
        // Nothing reaches the delegate before onFinalized, so the first send is held rather than
        // written.
        assertEquals(Collections.emptyList(), enabledDelegate.written());
        enabled.onFinalized(Timestamp.of(3), () -> true);
        enabled.send(Timestamp.of(4), new UserTag_1_0("after"));
        // The held "step" is written on finalizing, ahead of "after", which goes straight through;
        // the disabled sink's event is absent.
        assertEquals(Arrays.asList("step", "after"), enabledDelegate.written());

        Recording disabledDelegate = new Recording();
        ArtifactTransformEventSink disabled = new ArtifactTransformEventSink(disabledDelegate);
        disabled.send(Timestamp.of(1), new UserTag_1_0("step"));
        disabled.getDisabledSink().send(Timestamp.of(2), new UserTag_1_0("disabled only"));
        disabled.onFinalized(Timestamp.of(3), () -> false);
        disabled.send(Timestamp.of(4), new UserTag_1_0("after"));
        // Here "step" and "after" are gone, and the marker tag comes before the disabled sink's
        // held event.
        assertEquals(Arrays.asList("DV_TRANSFORM_CAPTURING_DISABLED", "disabled only"), disabledDelegate.written());
    }

    /**
     * Writes an event when its prepared handle is committed.
     */
    private static final class Recording implements BuildEventSink {
        private final List<EventData> written = new ArrayList<>();

        List<String> written() {
            // Each event is cast to UserTag_1_0, so only user tags may be sent to this recorder.
            return written.stream().map(e -> ((UserTag_1_0) e).tag).collect(Collectors.toList());
        }

        @Override
        public <T extends EventData> EventCommitHandle prepareEvent(Timestamp timestamp, T eventData) {
            return () -> written.add(eventData);
        }

        @Override
        public <T extends EventData> TypedEventHandle<T> prepareStream(Timestamp timestamp) {
            return written::add;
        }

        @Override
        public void send(Timestamp timestamp, EventData eventData) {
            written.add(eventData);
        }
    }
}
