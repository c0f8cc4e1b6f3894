package com.torronix.scan.plugin.internal.events.script;

/**
 * Attached to a script application's operation, so that the compilation of its script, run within
 * it, can name the application.
 */
final class ScriptApplicationMarker {

    final long scriptId;

    ScriptApplicationMarker(long scriptId) {
        this.scriptId = scriptId;
    }
}
