/*
 * Keeps a failure's id, its message and its raw detail bytes together as one value built by
 * Jackson. equals and hashCode use the Arrays helpers, so the byte array is compared by content
 * rather than by reference.
 */
package com.torronix.scan.bzl.failure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.SchemaVersion;

import java.util.Arrays;
import java.util.Objects;

@SchemaVersion(version = "1.0")
@ApiVersion("1.0")
public class FailureDetails implements Reportable {

    public final long id;
    public final String message;
    public final byte[] details;

    @JsonCreator
    public FailureDetails(@Inspected long id, String message, byte[] details) {
        this.id = id;
        this.message = message;
        // The array is stored as passed, not copied, so later changes to the caller's array change
        // this object's equality and hash.
        this.details = details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FailureDetails that = (FailureDetails) o;

        if (id != that.id) return false;
        // message may be null here and in hashCode, so it is compared null-safely.
        if (!Objects.equals(message, that.message)) return false;
        return Arrays.equals(details, that.details);
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + Objects.hashCode(message);
        // Arrays.hashCode returns 0 for a null array and gives equal results for arrays with equal
        // bytes, which keeps it consistent with Arrays.equals in equals.
        result = 31 * result + Arrays.hashCode(details);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes as signed decimals, such as [1, -1], and prints a null
        // array as null.
        return "BzlFailureDetails_1_0{"
                + "id=" + id
                + ", message='" + message + '\''
                + ", details=" + Arrays.toString(details)
                + '}';
    }
}
