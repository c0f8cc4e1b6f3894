package com.torronix.scan.plugin.internal.events.script;

import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * One compilation of a script being applied, attached to its operation: the id its events share,
 * taken when it starts.
 */
final class ScriptCompilationOperation extends IdRef<ScriptCompilationEvents.ScriptCompilationSpec> {

    ScriptCompilationOperation(ScriptCompilationEvents.ScriptCompilationSpec spec, IdStore idStore) {
        super(idStore, spec);
        allocateId();
    }

    long spanId() {
        return id();
    }
}
