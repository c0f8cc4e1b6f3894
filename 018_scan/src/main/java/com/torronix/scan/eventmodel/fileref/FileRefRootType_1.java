package com.torronix.scan.eventmodel.fileref;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * FileRef_1_0.equals compares these constants by identity with ==.
 */
@PluginVersion
public enum FileRefRootType_1  {

    @PluginVersion
    WORKSPACE,

    @PluginVersion
    GRADLE_USER_HOME,

    @PluginVersion
    ABSOLUTE;

}
