package com.torronix.develocity.artifactcache.restorerecord;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "RestoreRecord_1", generator = "Immutables")
@Immutable
@SuppressFBWarnings
@JsonIgnoreProperties(ignoreUnknown = true)
public final class RestoreRecordImpl implements RestoreRecord_1 {
    private final RestoreRecordEdge_1 edge;
    private final String timestamp;
    private final List<Long> entries;

    private RestoreRecordImpl() {
        this.edge = null;
        this.timestamp = null;
        this.entries = null;
    }

    private RestoreRecordImpl(RestoreRecordBuilder builder) {
        this.edge = builder.edge;
        this.timestamp = builder.timestamp;
        this.entries = createUnmodifiableList(true, builder.entries);
    }

    
    /**
     * @return The value of the {@code edge} attribute
     */
    @Override
    @JsonProperty(value = "edge", required = true)
    public RestoreRecordEdge_1 getEdge() {
        return edge;
    }
    
    /**
     * @return The value of the {@code timestamp} attribute
     */
    @Override
    @JsonProperty(value = "timestamp", required = true)
    public String getTimestamp() {
        return timestamp;
    }
    
    /**
     * @return The value of the {@code entries} attribute
     */
    @JsonProperty("entries")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Override
    public List<Long> getEntries() {
        return entries;
    }
    
    /**
     * This instance is equal to all instances of {@code RestoreRecordImpl} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@javax.annotation.Nullable Object another) {
        if (this == another) return true;
        return another instanceof RestoreRecordImpl
            && equalTo((RestoreRecordImpl) another);
    }
    
    private boolean equalTo(RestoreRecordImpl another) {
        return edge.equals(another.edge)
            && timestamp.equals(another.timestamp)
            && entries.equals(another.entries);
    }
    
    /**
     * Computes a hash code from attributes: {@code edge}, {@code timestamp}, {@code entries}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + edge.hashCode();
        h += (h << 5) + timestamp.hashCode();
        h += (h << 5) + entries.hashCode();
        return h;
    }
    
    /**
     * Prints the immutable value {@code RestoreRecord_1} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "RestoreRecord_1{"
            + "edge=" + edge
            + ", timestamp=" + timestamp
            + ", entries=" + entries
            + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @Generated(from = "RestoreRecord_1", generator = "Immutables")
    static final class RestoreRecordJson implements RestoreRecord_1 {
        @JsonIgnore
        @Nullable RestoreRecordEdge_1 edge;
        @JsonIgnore
        @Nullable String timestamp;
        @JsonIgnore
        @Nullable List<Long> entries = Collections.emptyList();
        @JsonProperty(value = "edge", required = true)
        public void setEdge(RestoreRecordEdge_1 edge) {
            this.edge = edge;
        }
        @JsonProperty(value = "timestamp", required = true)
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
        @JsonProperty("entries")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        public void setEntries(List<Long> entries) {
            this.entries = entries;
        }
        @Override
        public RestoreRecordEdge_1 getEdge() { throw new UnsupportedOperationException(); }
        @Override
        public String getTimestamp() { throw new UnsupportedOperationException(); }
        @Override
        public List<Long> getEntries() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static RestoreRecordImpl fromJson(RestoreRecordJson json) {
        RestoreRecordBuilder builder = RestoreRecordImpl.newBuilder();
        if (json.edge != null) {
            builder.setEdge(json.edge);
        }
        if (json.timestamp != null) {
            builder.setTimestamp(json.timestamp);
        }
        if (json.entries != null) {
            builder.addAllEntries(json.entries);
        }
        return (RestoreRecordImpl) builder.build();
    }

    private static <T> List<T> createUnmodifiableList(boolean clone, List<? extends T> list) {
        switch (list.size()) {
        case 0: return Collections.emptyList();
        case 1: return Collections.singletonList(list.get(0));
        default:
            if (clone) {
                return Collections.unmodifiableList(new ArrayList<>(list));
            } else {
                if (list instanceof ArrayList<?>) {
                    ((ArrayList<?>) list).trimToSize();
                }
                return Collections.unmodifiableList(list);
            }
        }
    }
    
    /**
     * Creates a builder for {@link RestoreRecordImpl RestoreRecordImpl}.
     * <pre>
     * RestoreRecordImpl.newBuilder()
     *    .setEdge(RestoreRecordEdge_1) // required {@link RestoreRecord_1#getEdge() edge}
     *    .setTimestamp(String) // required {@link RestoreRecord_1#getTimestamp() timestamp}
     *    .addAllEntries(Iterable&lt;Long&gt;) // {@link RestoreRecord_1#getEntries() entries} elements
     *    .build();
     * </pre>
     * @return A new RestoreRecordImpl builder
     */
    public static RestoreRecordBuilder newBuilder() {
        return new RestoreRecordBuilder();
    }
    
    /**
     * Builds instances of type {@link RestoreRecordImpl RestoreRecordImpl}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "RestoreRecord_1", generator = "Immutables")
    public static final class RestoreRecordBuilder {
        private static final long INIT_BIT_EDGE = 0x1L;
        private static final long INIT_BIT_TIMESTAMP = 0x2L;
        private long initBits = 0x3L;
        
        private @Nullable RestoreRecordEdge_1 edge;
        private @Nullable String timestamp;
        private List<Long> entries = new ArrayList<>();
        
        private RestoreRecordBuilder() {
        }
        
        /**
         * Assign a value to the {@link RestoreRecord_1#getEdge() edge} attribute.
         * It is required that you initialize this attribute with this setter method before calling {@link #build()}.
         * @param edge  The value for edge 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "edge", required = true)
        public final RestoreRecordBuilder setEdge(RestoreRecordEdge_1 edge) {
            this.edge = Objects.requireNonNull(edge, "edge");
            initBits &= ~INIT_BIT_EDGE;
            return this;
        }
        
        /**
         * Assign a value to the {@link RestoreRecord_1#getTimestamp() timestamp} attribute.
         * It is required that you initialize this attribute with this setter method before calling {@link #build()}.
         * @param timestamp  The value for timestamp 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "timestamp", required = true)
        public final RestoreRecordBuilder setTimestamp(String timestamp) {
            this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
            initBits &= ~INIT_BIT_TIMESTAMP;
            return this;
        }
        
        /**
         * Adds elements to {@link RestoreRecord_1#getEntries() entries} list.
         * @param elements An iterable of entries elements
         * @return {@code this} builder for use in a chained invocation
         */
        public final RestoreRecordBuilder addAllEntries(Iterable<Long> elements) {
            for (Long element : elements) {
            this.entries.add(Objects.requireNonNull(element, "entries element"));
            }
            return this;
        }
        
        /**
         * Builds a new {@link RestoreRecordImpl RestoreRecordImpl}.
         * @return An immutable instance of RestoreRecord_1
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public RestoreRecord_1 build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new RestoreRecordImpl(this);
        }
        
        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_EDGE) != 0) attributes.add("edge");
            if ((initBits & INIT_BIT_TIMESTAMP) != 0) attributes.add("timestamp");
            return "Cannot build RestoreRecord_1, some of required attributes are not set " + attributes;
        }
    }
}
