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
    ABSOLUTE,

    // The two roots the newer capture adds (008 FileRefRoots). The format writes the constant by its
    // ordinal, so they come after the older ones; their order is not in the files, the one taken puts
    // the user home first.
    @PluginVersion
    USER_HOME,

    @PluginVersion
    READ_ONLY_DEPENDENCY_CACHE;

}
