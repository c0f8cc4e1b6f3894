package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

/**
 * Turns accepted user data into event actions on the writer, each stamped with the clock time of
 * the add call.
 */
final class PublishingUserDataSink implements UserDataSink {

    private final EventWriter publisher;

    PublishingUserDataSink(EventWriter publisher) {
        this.publisher = publisher;
    }

    @Override
    public final void addTag(String tag) {
        // The time is read here, at the call, and the action carries it to the handler.
        EventTime eventTime = publisher.getClock().now();
        publisher.submit(
            new UserTagAction(
                eventTime,
                tag
            )
        );
    }

    @Override
    public final void addValue(String name, String value) {
        EventTime eventTime = publisher.getClock().now();
        publisher.submit(
            new UserNamedValueAction(
                eventTime,
                name,
                value
            )
        );
    }

    @Override
    public final void addLink(String label, String url) {
        EventTime eventTime = publisher.getClock().now();
        publisher.submit(
            new UserLinkAction(
                eventTime,
                label,
                url
            )
        );
    }
}
