/*
 * Ties one script application's event id to the details known when it started. The constructor
 * calls allocateId, so the id is taken when the object is created and spanId can be read from then
 * on.
 */
package com.torronix.scan.plugin.internal.events.script;

import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

/**
 * One script application, attached to its operation: the id its events share, taken when it
 * starts, and what was known of it then.
 */
final class ScriptApplicationOperation extends IdRef<ScriptApplicationOperation.Details> {

    ScriptApplicationOperation(IdStore idStore, Details details) {
        super(idStore, details);
        // The id is taken here rather than on first use, so every instance holds one before any
        // event asks for it.
        allocateId();
    }

    long spanId() {
        return id();
    }

    Details details() {
        return key;
    }

    static final class Details {
        final String targetType;
        final String targetPath;
        final String buildPath;
        final String file;
        final String uri;
        final Object parentId;
        final ConfigurationParentRef_1_0 parentRef;

        Details(String targetType, String targetPath, String buildPath, String file, String uri, Object parentId, ConfigurationParentRef_1_0 parentRef) {
            this.targetType = targetType;
            this.targetPath = targetPath;
            this.buildPath = buildPath;
            this.file = file;
            this.uri = uri;
            this.parentId = parentId;
            this.parentRef = parentRef;
        }
    }
}
