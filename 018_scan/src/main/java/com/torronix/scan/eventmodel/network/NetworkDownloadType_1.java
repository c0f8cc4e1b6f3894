/*
 * Enumerates three download kinds as bare @PluginVersion constants with no fields or methods.
 */
package com.torronix.scan.eventmodel.network;

import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion
public enum NetworkDownloadType_1  {

    @PluginVersion
    READ,

    @PluginVersion
    READ_METADATA,

    @PluginVersion
    LIST;

}
