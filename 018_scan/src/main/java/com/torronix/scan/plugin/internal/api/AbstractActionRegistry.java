/*
 * Collects the actions registered for one named build scan event and later runs each of them
 * against the event object. The invoked flag splits the lifecycle. Actions added before the first
 * execute are kept. Actions added after it are logged as a warning and dropped. Execute loops over
 * a copy of the synchronized list, and a failing action is logged without stopping the ones after
 * it.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.logging.ScanLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gradle.api.Action;

abstract class AbstractActionRegistry<T> {

    private final List<Action<? super T>> actions = Collections.synchronizedList(new ArrayList<Action<? super T>>());
    private final AtomicBoolean invoked = new AtomicBoolean();
    private final ScanLogger logger;
    private final String eventName;

    AbstractActionRegistry(ScanLogger logger, String eventName) {
        this.logger = logger;
        this.eventName = eventName;
    }

    public void add(Action<? super T> action) {
        boolean proceed = true;
        if (invoked.get()) {
            logger.warn("\nWARNING: Adding build scan " + eventName + " actions is not allowed once their invocation has started. Newly added action wil be ignored.");
            proceed = false;
        }
        if (proceed) {
            actions.add(action);
        }
    }

    public final void execute(T object) {
        // The flag is set before any action runs, so an action that registers another one during
        // the loop has it rejected.
        invoked.set(true);
        // Iterating a snapshot keeps concurrent add calls from disturbing the loop.
        for (Action<? super T> action : new ArrayList<Action<? super T>>(actions)) {
            try {
                action.execute(object);
            } catch (Exception e) {
                logger.error("\nWARNING: Error invoking build scan " + eventName + " action", e);
            }
        }
    }

}
