package com.torronix.scan.model.event.script;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ScriptTarget implements Reportable {

    public final long id;
    public final ScriptType type;

    public ScriptTarget(long id, ScriptType type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ScriptTarget{" + "id=" + id + ", type=" + type + "}";
    }
}
