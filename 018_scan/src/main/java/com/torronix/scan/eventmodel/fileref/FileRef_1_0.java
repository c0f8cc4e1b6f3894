/*
 * Names a file by a root kind plus a path string, both passed through Preconditions.checkNotNull,
 * with value equality over the pair. There is no toString override, so the text form is the
 * default class name and hash.
 */
package com.torronix.scan.eventmodel.fileref;

import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
public class FileRef_1_0  {

    public final FileRefRootType_1 root;
    public final String path;

    public FileRef_1_0(@JsonProperty("root") FileRefRootType_1 root, @JsonProperty("path") String path) {
        this.root = Preconditions.checkNotNull(root);
        this.path = Preconditions.checkNotNull(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            FileRef_1_0 that = (FileRef_1_0) o;
            // The root enum is compared by identity, which is exact for enum constants. The same
            // path under different roots is a different reference.
            return this.root == that.root && this.path.equals(that.path);
        }
    }

    @Override
    public int hashCode() {
        int result = this.root.hashCode();
        result = 31 * result + this.path.hashCode();
        return result;
    }

}
