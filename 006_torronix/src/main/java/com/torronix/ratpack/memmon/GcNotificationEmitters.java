/*
 * Supplies the emitters to watch for collection notifications. DEFAULT keeps only those of the
 * JVM's collector beans that implement NotificationEmitter.
 */
package com.torronix.ratpack.memmon;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.NotificationEmitter;

/**
 * The sources of garbage collection notifications.
 */
interface GcNotificationEmitters {

    /**
     * The JVM's garbage collectors.
     */
    GcNotificationEmitters DEFAULT = () -> ManagementFactory.getGarbageCollectorMXBeans().stream()
        .filter(NotificationEmitter.class::isInstance)
        .map(NotificationEmitter.class::cast)
        .collect(Collectors.toList());

    /**
     * DEFAULT queries the management factory on every call and returns a new list.
     */
    List<NotificationEmitter> emitters();
}
