/*
 * Groups files under a numeric id together with a list of long values kept as fileSets, built by
 * Jackson through the annotated constructor. Equality and hashing cover all three fields, and
 * comparing the file lists calls BzlFile.equals on each element in turn.
 */
package com.torronix.scan.bzl.file;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.List;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlNamedSetOfFiles implements Reportable {
    public final long id;
    public final List<BzlFile> files;
    public final List<Long> fileSets;

    @JsonCreator
    public BzlNamedSetOfFiles(@Inspected long id, List<BzlFile> files, @Inspected List<Long> fileSets) {
        this.id = id;
        // files and fileSets go through different helpers, so don't assume the two lists were
        // treated alike.
        this.files = Preconditions2.toList(files);
        this.fileSets = Preconditions2.notNull(fileSets);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof BzlNamedSetOfFiles)) {
            return false;
        } else {
            BzlNamedSetOfFiles that = (BzlNamedSetOfFiles)o;
            if (this.id != that.id) {
                return false;
            } else if (!this.files.equals(that.files)) {
                return false;
            } else {
                return this.fileSets.equals(that.fileSets);
            }
        }
    }

    @Override
    public int hashCode() {
        // This is the same folding as Long.hashCode: id 1 gives 1 before the list hashes are mixed
        // in.
        int result = (int)(this.id ^ this.id >>> 32);
        result = 31 * result + this.files.hashCode();
        result = 31 * result + this.fileSets.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BzlNamedSetOfFiles_1_0{id=" + this.id + ", files=" + this.files + ", fileSets=" + this.fileSets + '}';
    }
}
