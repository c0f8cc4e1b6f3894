/*
 * Lists the four kinds of participant that a collection-callback reference can point to.
 */
package com.torronix.scan.eventmodel.collectioncallback;

import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "2.2")
public enum CollectionCallbackParticipantRefType_1 {
    SCRIPT, PLUGIN, COLLECTION_CALLBACK, LIFECYCLE_LISTENER
}
