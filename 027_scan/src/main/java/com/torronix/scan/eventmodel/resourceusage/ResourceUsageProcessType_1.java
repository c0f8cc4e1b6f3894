package com.torronix.scan.eventmodel.resourceusage;

/**
 * A process as the build sees it: the build process, one the build started, or another.
 */
public enum ResourceUsageProcessType_1 {
    SELF,
    DESCENDANT,
    OTHER
}
