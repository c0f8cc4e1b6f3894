/*
 * Publishes a spool over the given connection and reports whether it succeeded.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.storage.spool.Spool;
import com.torronix.scan.client.http.ConnectionSpec;

public interface PublishController {

    boolean publish(ConnectionSpec connectionSpec, Spool spool);

}
