/*
 * Describes one file by a numeric path prefix, a name and optional content, built by Jackson
 * through the annotated constructor. It implements no reporting interface and is held in
 * BzlNamedSetOfFiles lists, whose equality relies on this class's equals.
 */
package com.torronix.scan.bzl.file;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;

import java.util.Objects;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlFile {
    public final long pathPrefix;
    public final String name;
    @Describe(value = "if the file has no content")
    public final FileContent content;

    @JsonCreator
    public BzlFile(@Inspected long pathPrefix, String name, @Describe FileContent content) {
        this.pathPrefix = pathPrefix;
        // Only name is checked here; pathPrefix is a primitive and content is stored as given,
        // null included.
        this.name = Preconditions2.notNull(name);
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlFile that = (BzlFile)o;
            if (this.pathPrefix != that.pathPrefix) {
                return false;
            } else if (!this.name.equals(that.name)) {
                return false;
            } else {
                // content is the only field compared null-safely, so two files that both lack
                // content can still be equal.
                return Objects.equals(this.content, that.content);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit prefix into an int: for 0x100000001 the high and low halves cancel,
        // giving 0.
        int result = (int)(this.pathPrefix ^ this.pathPrefix >>> 32);
        result = 31 * result + this.name.hashCode();
        // A null content adds 0, which keeps hashing consistent with the Objects.equals check.
        result = 31 * result + (this.content != null ? this.content.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BzlFile_1_0{pathPrefix=" + this.pathPrefix + ", name='" + this.name + '\'' + ", content=" + this.content + '}';
    }
}
