package com.torronix.scan.eventmodel.sbt.file;

/**
 * The root a file reference's path is relative to; ABSOLUTE paths have none.
 */
public enum SbtFileRefRootType_1 {
    BUILD_ROOT,
    SBT_GLOBAL_BASE,
    USER_HOME,
    SOURCE,
    ABSOLUTE
}
