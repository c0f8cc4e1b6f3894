package com.torronix.develocity.artifactcache.restorerecord;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "RestoreRecordEdge_1", generator = "Immutables")
@Immutable
@SuppressFBWarnings
@JsonIgnoreProperties(ignoreUnknown = true)
public final class RestoreRecordEdgeImpl implements RestoreRecordEdge_1 {
    private final String url;
    private final String locationName;

    private RestoreRecordEdgeImpl() {
        this.url = null;
        this.locationName = null;
    }

    private RestoreRecordEdgeImpl(RestoreRecordEdgeBuilder builder) {
        this.url = builder.url;
        this.locationName = builder.locationName;
    }

    
    /**
     * @return The value of the {@code url} attribute
     */
    @Override
    @JsonProperty(value = "url", required = true)
    public String getUrl() {
        return url;
    }
    
    /**
     * @return The value of the {@code locationName} attribute
     */
    @Override
    @JsonProperty(value = "locationName", required = true)
    public String getLocationName() {
        return locationName;
    }
    
    /**
     * This instance is equal to all instances of {@code RestoreRecordEdgeImpl} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@javax.annotation.Nullable Object another) {
        if (this == another) return true;
        return another instanceof RestoreRecordEdgeImpl
            && equalTo((RestoreRecordEdgeImpl) another);
    }
    
    private boolean equalTo(RestoreRecordEdgeImpl another) {
        return url.equals(another.url)
            && locationName.equals(another.locationName);
    }
    
    /**
     * Computes a hash code from attributes: {@code url}, {@code locationName}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + url.hashCode();
        h += (h << 5) + locationName.hashCode();
        return h;
    }
    
    /**
     * Prints the immutable value {@code RestoreRecordEdge_1} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "RestoreRecordEdge_1{"
            + "url=" + url
            + ", locationName=" + locationName
            + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @Generated(from = "RestoreRecordEdge_1", generator = "Immutables")
    static final class RestoreRecordEdgeJson implements RestoreRecordEdge_1 {
        @JsonIgnore
        @javax.annotation.Nullable String url;
        @JsonIgnore
        @javax.annotation.Nullable String locationName;
        @JsonProperty(value = "url", required = true)
        public void setUrl(String url) {
            this.url = url;
        }
        @JsonProperty(value = "locationName", required = true)
        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }
        @Override
        public String getUrl() { throw new UnsupportedOperationException(); }
        @Override
        public String getLocationName() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static RestoreRecordEdgeImpl fromJson(RestoreRecordEdgeJson json) {
        RestoreRecordEdgeBuilder builder = RestoreRecordEdgeImpl.newBuilder();
        if (json.url != null) {
            builder.setUrl(json.url);
        }
        if (json.locationName != null) {
            builder.setLocationName(json.locationName);
        }
        return (RestoreRecordEdgeImpl) builder.build();
    }
    
    /**
     * Creates a builder for {@link RestoreRecordEdgeImpl RestoreRecordEdgeImpl}.
     * <pre>
     * RestoreRecordEdgeImpl.newBuilder()
     *    .setUrl(String) // required {@link RestoreRecordEdge_1#getUrl() url}
     *    .setLocationName(String) // required {@link RestoreRecordEdge_1#getLocationName() locationName}
     *    .build();
     * </pre>
     * @return A new RestoreRecordEdgeImpl builder
     */
    public static RestoreRecordEdgeBuilder newBuilder() {
        return new RestoreRecordEdgeBuilder();
    }
    
    /**
     * Builds instances of type {@link RestoreRecordEdgeImpl RestoreRecordEdgeImpl}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "RestoreRecordEdge_1", generator = "Immutables")
    public static final class RestoreRecordEdgeBuilder {
        private static final long INIT_BIT_URL = 0x1L;
        private static final long INIT_BIT_LOCATION_NAME = 0x2L;
        private long initBits = 0x3L;
        
        private @Nullable String url;
        private @Nullable String locationName;
        
        private RestoreRecordEdgeBuilder() {
        }
        
        /**
         * Assign a value to the {@link RestoreRecordEdge_1#getUrl() url} attribute.
         * It is required that you initialize this attribute with this setter method before calling {@link #build()}.
         * @param url  The value for url 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "url", required = true)
        public final RestoreRecordEdgeBuilder setUrl(String url) {
            this.url = Objects.requireNonNull(url, "url");
            initBits &= ~INIT_BIT_URL;
            return this;
        }
        
        /**
         * Assign a value to the {@link RestoreRecordEdge_1#getLocationName() locationName} attribute.
         * It is required that you initialize this attribute with this setter method before calling {@link #build()}.
         * @param locationName  The value for locationName 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "locationName", required = true)
        public final RestoreRecordEdgeBuilder setLocationName(String locationName) {
            this.locationName = Objects.requireNonNull(locationName, "locationName");
            initBits &= ~INIT_BIT_LOCATION_NAME;
            return this;
        }
        
        /**
         * Builds a new {@link RestoreRecordEdgeImpl RestoreRecordEdgeImpl}.
         * @return An immutable instance of RestoreRecordEdge_1
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public RestoreRecordEdge_1 build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new RestoreRecordEdgeImpl(this);
        }
        
        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_URL) != 0) attributes.add("url");
            if ((initBits & INIT_BIT_LOCATION_NAME) != 0) attributes.add("locationName");
            return "Cannot build RestoreRecordEdge_1, some of required attributes are not set " + attributes;
        }
    }
}
