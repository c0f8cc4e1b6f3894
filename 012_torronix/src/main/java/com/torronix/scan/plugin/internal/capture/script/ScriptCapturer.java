package com.torronix.scan.plugin.internal.capture.script;

import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.script.ScriptApplicationEvents;
import com.torronix.scan.plugin.internal.events.script.ScriptCompilationEvents;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The scripts applied in the build and their compilation: each application's started and finished
 * events, its script referred to through the build's file ref roots and recorded as user code in
 * the context the plugin applications share.
 */
public final class ScriptCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations, FileRefRoots fileRefs, UserCodeContext userCodeContext) {
        ScriptApplicationEvents.register(eventSink, operations, fileRefs, userCodeContext);
        ScriptCompilationEvents.register(eventSink, operations);
    }

    private ScriptCapturer() {
    }
}
