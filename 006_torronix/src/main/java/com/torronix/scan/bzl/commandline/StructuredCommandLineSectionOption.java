/*
 * Holds one command-line option as combined, name and value strings plus two lists of integer
 * tags. The constructor runs every reference argument through a Preconditions2 check before
 * storing it, and equals, hashCode and toString cover all six fields.
 */
package com.torronix.scan.bzl.commandline;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.SchemaVersion;

import java.util.List;
import java.util.Objects;

@SchemaVersion(version = "1.0")
@ApiVersion("1.0")
public class StructuredCommandLineSectionOption implements Reportable {

    public final long id;
    public final String combined;
    public final String name;
    public final String value;
    public final List<Integer> effectTags;
    public final List<Integer> metadataTags;

    @JsonCreator
    public StructuredCommandLineSectionOption(@Inspected long id, String combined, String name, String value,
                                              List<Integer> effectTags, List<Integer> metadataTags) {
        this.id = id;
        this.combined = Preconditions2.checkNotNull(combined);
        this.name = Preconditions2.checkNotNull(name);
        this.value = Preconditions2.checkNotNull(value);
        // The tag lists go through checkNotNullValue, while the three strings above use
        // checkNotNull.
        this.effectTags = Preconditions2.checkNotNullValue(effectTags);
        this.metadataTags = Preconditions2.checkNotNullValue(metadataTags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StructuredCommandLineSectionOption that = (StructuredCommandLineSectionOption) o;

        // Every field is dereferenced without a null test, so this comparison relies on the
        // constructor checks. The tag lists compare in order, so [1, 2] differs from [2, 1].
        return id == that.id
                && combined.equals(that.combined)
                && name.equals(that.name)
                && value.equals(that.value)
                && effectTags.equals(that.effectTags)
                && metadataTags.equals(that.metadataTags);
    }

    @Override
    public int hashCode() {
        // Objects.hash starts from 1 and applies 31 * result plus each value's hash over the six
        // values in order, so reordering the arguments changes every hash.
        return Objects.hash(id, combined, name, value, effectTags, metadataTags);
    }

    @Override
    public String toString() {
        return "BzlStructuredCommandLineSectionOption_1_0{"
                + "id=" + id
                + ", combined='" + combined + '\''
                + ", name='" + name + '\''
                + ", value='" + value + '\''
                + ", effectTags=" + effectTags
                + ", metadataTags=" + metadataTags
                + '}';
    }
}
