/*
 * Event that maps FileRefRoot keys to root path strings; the map is wrapped as unmodifiable and
 * must not contain the ABSOLUTE key.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.MapFormatter;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.maven.file.FileRefRoot;

import java.util.Map;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0")
public class MvnFileRefRoots implements Reportable {
    public final Map<FileRefRoot, String> rootPaths;

    @JsonCreator
    public MvnFileRefRoots(Map<FileRefRoot, String> rootPaths) {
        // The null check runs before the wrap, so a null map is rejected before any other step.
        this.rootPaths = Preconditions2.unmodifiableMap(Preconditions2.checkNotNull(rootPaths));
        // The ABSOLUTE check reads the original argument, passing the rootPaths::keySet method
        // reference rather than the key set itself.
        Preconditions2.checkArgument(!rootPaths.containsKey(FileRefRoot.ABSOLUTE), rootPaths::keySet);
    }

    @Override
    public String toString() {
        return "MvnFileRefRoots_1_0{" +
            "rootPaths=" + MapFormatter.format(rootPaths) +
            '}';
    }
}
