/*
 * Holds a custom value's name and value with the Timestamp of the add call; execute wraps them in
 * a UserNamedValue_1_0 and sends it to the handler under that timestamp; PublishingUserDataSink
 * builds one per accepted value.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

final class UserNamedValueAction implements EventAction {

    private Timestamp context;
    private String name;
    private String value;

    UserNamedValueAction(Timestamp context, String name, String value) {
        this.context = context;
        this.name = name;
        this.value = value;
    }

    @Override
    public final void execute(EventHandler handler) {
        handler.send(context, new UserNamedValue_1_0(name, value));
    }
}
