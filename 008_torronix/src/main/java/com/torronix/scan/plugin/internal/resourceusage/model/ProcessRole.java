package com.torronix.scan.plugin.internal.resourceusage.model;

/**
 * A process as the build sees it: the build process itself, one it started (directly or not), or
 * any other.
 */
public enum ProcessRole {
    SELF,
    DESCENDANT,
    OTHER
}
