/*
 * Builds Segment track messages from an event, an optional user id and IP address, and caller
 * properties. Each message is sent on its own forked execution, so the caller returns without
 * waiting for the send. Every message gets a context with the library info and app name, a
 * properties map that starts with an "App name" entry, and the clock's current instant as its
 * timestamp.
 */
package com.torronix.ratpack.usertracking.segment;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.nullability.Nullable;
import com.torronix.ratpack.concurrency.Forks;
import com.torronix.ratpack.mdc.ExecMdc;

import java.time.Clock;
import java.util.Map;

@Singleton
public final class SegmentTracker {
    private static final ImmutableMap<String, String> LIBRARY_INFO = ImmutableMap.of("name", "analytics-http", "version", "v1");

    private final SegmentSender sender;
    private final SegmentFeature.SegmentConfig segmentConfig;
    private final Clock clock;

    private ImmutableMap<String, String> defaultContext;

    @Inject
    public SegmentTracker(SegmentSender segmentSender, SegmentFeature.SegmentConfig segmentConfig, Clock clock) {
        this.sender = segmentSender;
        this.segmentConfig = segmentConfig;
        this.clock = clock;

        // Holds only the configured app name; it is built once here and shared by every message as
        // the "app" context.
        this.defaultContext = ImmutableMap.of("name", segmentConfig.appName);
    }

    public void track(SegmentEvent trackEvent, @Nullable String remoteAddress, Map<String ,String> properties) {
        // With no user id, the message is identified only by the anonymous id that
        // TrackMessage.create generates.
        track(null, trackEvent, remoteAddress, properties);
    }

    public void track(@Nullable String userId, SegmentEvent trackEvent, @Nullable String remoteAddress, Map<String ,String> properties) {
        Forks.fork(getClass(), "Send track message to segment").start(e -> {
            // Tags the forked execution's MDC with the event name, so log lines from the send,
            // including retry warnings, can be tied to the event.
            ExecMdc.putValue("segmentEventName", trackEvent.getEventName());
            ImmutableMap.Builder<String, Object> context = new ImmutableMap.Builder<String, Object>()
                    .put("library", LIBRARY_INFO)
                    .put("app", defaultContext);
            // The "ip" key is added only when an address is given, because ImmutableMap.Builder
            // rejects null values.
            if (remoteAddress != null) {
                context.put("ip", remoteAddress);
            }

            // Caller properties are added after "App name". If they also contain an "App name"
            // key, build() throws IllegalArgumentException for the duplicate, and this fork fails
            // before sending.
            ImmutableMap.Builder<String, String> props = new ImmutableMap.Builder<String, String>()
                    .put("App name", segmentConfig.appName)
                    .putAll(properties);

            TrackMessage message = TrackMessage.create(userId,
                    trackEvent,
                    props.build(),
                    context.build(),
                    clock.instant());

            // Calling then() executes the operation, so the send actually runs within this fork.
            sender.sendTrackMessage(message).then();
        });
    }

}
