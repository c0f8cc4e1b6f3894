/*
 * Holds a link label and url with the Timestamp of the add call; execute wraps them in a
 * UserLink_1_0 and sends it to the handler under that timestamp, one event per accepted link.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.eventmodel.UserLink_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class UserLinkAction implements EventAction {

    private Timestamp context;
    private String label;
    private String url;

    UserLinkAction(Timestamp context, String label, String url) {
        this.context = context;
        this.label = label;
        this.url = url;
    }

    @Override
    public final void execute(EventHandler handler) {
        handler.send(context, new UserLink_1_0(label, url));
    }
}
