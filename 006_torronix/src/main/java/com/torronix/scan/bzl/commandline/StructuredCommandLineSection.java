/*
 * Describes one labelled command-line section whose content is either a list of chunk ids or a
 * list of option ids, never both and never neither. Jackson builds it through the constructor,
 * which enforces that choice. equals and hashCode compare all four fields.
 */
package com.torronix.scan.bzl.commandline;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.SchemaVersion;

import java.util.List;
import java.util.Objects;

@SchemaVersion(version = "1.0")
@ApiVersion("1.0")
public class StructuredCommandLineSection implements Reportable {

    public final long id;
    public final String label;
    @Describe
    public final List<Long> chunks;
    @Describe
    public final List<Long> options;

    @JsonCreator
    public StructuredCommandLineSection(@Inspected long id,
                                        String label,
                                        @Describe @Inspected List<Long> chunks,
                                        @Describe @Inspected List<Long> options) {
        this.id = id;
        // label must be non-null because equals calls label.equals directly; chunks and options
        // may be null and are compared with Objects.equals.
        this.label = Preconditions2.checkNotNull(label);
        this.chunks = chunks;
        this.options = options;
        // The XOR passes only when exactly one list is null: chunks [1, 2] with options null gives
        // false ^ true, which passes, while both null or both set gives false.
        Preconditions2.checkArgument(chunks == null ^ options == null, () -> "one of chunks|options must be set");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StructuredCommandLineSection that = (StructuredCommandLineSection) o;

        return id == that.id
                && label.equals(that.label)
                && Objects.equals(chunks, that.chunks)
                && Objects.equals(options, that.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, chunks, options);
    }

    @Override
    public String toString() {
        return "BzlStructuredCommandLineSection_1_0{"
                + "id=" + id
                + ", label='" + label + '\''
                + ", chunks=" + chunks
                + ", options=" + options
                + '}';
    }
}
