/*
 * Turns a spool result into a `PublishResult`, and implementations may wrap one another.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.events.spool.SpoolResult;

public interface PublishStrategy {

    PublishResult publish(SpoolResult spoolResult);

}
