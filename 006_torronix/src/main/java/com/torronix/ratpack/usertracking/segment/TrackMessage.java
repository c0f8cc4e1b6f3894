/*
 * Immutable JSON payload for one Segment track call: user id, event name, properties, context, an
 * anonymous id and a timestamp string. Null fields are left out of the JSON; in the shown callers
 * only the user id can be null. Instances come only from create, which generates a fresh anonymous
 * id for each message.
 */
package com.torronix.ratpack.usertracking.segment;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.uniqueid.UniqueId;

import java.time.Instant;
import java.util.Map;

@KeepProperties
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class TrackMessage {
    private final String userId;
    private final String event;
    private final Map<String, String> properties;
    private final Map<String, Object> context;
    private final String anonymousId;
    private final String timestamp;

    private TrackMessage(@Nullable String userId, SegmentEvent event, Map<String, String> properties, Map<String, Object> context, String anonymousId, Instant timestamp) {
        this.userId = userId;
        // Only the event's name is kept; it is read once, here.
        this.event = event.getEventName();
        this.properties = properties;
        this.context = context;
        this.anonymousId = anonymousId;
        // Instant.toString yields ISO-8601 in UTC with a trailing Z.
        this.timestamp = timestamp.toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getEvent() {
        return event;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "TrackMessage{" +
                "userId='" + userId + '\'' +
                ", event='" + event + '\'' +
                ", properties=" + properties +
                ", context=" + context +
                ", anonymousId='" + anonymousId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    public static TrackMessage create(@Nullable String userId,
                                      SegmentEvent event,
                                      Map<String, String> properties,
                                      Map<String, Object> context,
                                      Instant timestamp) {
        // Each call generates a new UniqueId, so two messages built from identical inputs still
        // differ in anonymousId.
        return new TrackMessage(userId, event, properties, context, UniqueId.generate().getEncoded(), timestamp);
    }
}
