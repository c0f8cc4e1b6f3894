/*
 * Id entry bound to a ProjectKey, so its ids come from a store keyed by build and project path.
 */
package com.torronix.scan.plugin.internal.projectevaluation;

import com.torronix.scan.plugin.internal.ids.IdEntry;
import com.torronix.scan.plugin.internal.ids.IdStore;

final class ProjectIdEntry extends IdEntry<ProjectKey> {

    ProjectIdEntry(IdStore<ProjectKey> taskIdStore, ProjectKey key) {
        super(taskIdStore, key);
    }
}
