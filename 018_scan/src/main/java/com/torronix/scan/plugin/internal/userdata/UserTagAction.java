/*
 * Holds a tag and the Timestamp taken when it was added; execute sends a UserTag_1_0 event
 * carrying the tag to the given handler under that timestamp.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class UserTagAction implements EventAction {

    private Timestamp context;
    private String tag;

    UserTagAction(Timestamp context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public final void execute(EventHandler handler) {
        handler.send(context, new UserTag_1_0(tag));
    }
}
