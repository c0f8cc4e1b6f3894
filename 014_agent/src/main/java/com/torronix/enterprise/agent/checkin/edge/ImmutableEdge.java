package com.torronix.enterprise.agent.checkin.edge;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Edge}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableEdge.builder()}.
 */
@Generated(from = "Edge", generator = "Immutables")
@SuppressFBWarnings({})
public final class ImmutableEdge implements Edge {
  private final String identifier;
  private final String locationName;
  private final URI publicAddress;

  private ImmutableEdge() {
    this.identifier = null;
    this.locationName = null;
    this.publicAddress = null;
  }

  private ImmutableEdge(Builder builder) {
    this.identifier = builder.identifier;
    this.locationName = builder.locationName;
    this.publicAddress = builder.publicAddress;
  }

  @JsonProperty(value = "identifier", required = true)
  @Override
  public String getIdentifier() {
    return identifier;
  }

  @JsonProperty(value = "locationName", required = true)
  @Override
  public String getLocationName() {
    return locationName;
  }

  @JsonProperty(value = "publicAddress", required = true)
  @Override
  public URI getPublicAddress() {
    return publicAddress;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEdge} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEdge
        && equalTo((ImmutableEdge) another);
  }

  private boolean equalTo(ImmutableEdge another) {
    return identifier.equals(another.identifier)
        && locationName.equals(another.locationName)
        && publicAddress.equals(another.publicAddress);
  }

  /**
   * Computes a hash code from attributes: {@code identifier}, {@code locationName}, {@code publicAddress}.
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + identifier.hashCode();
    h += (h << 5) + locationName.hashCode();
    h += (h << 5) + publicAddress.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Edge} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Edge{"
        + "identifier=" + identifier
        + ", locationName=" + locationName
        + ", publicAddress=" + publicAddress
        + "}";
  }

  /**
   * This instance is Jackson Deserializer only and should not be used elsewhere.
   * It not used by Builder/Marshaler based deserialization.
   */
  @Deprecated
  @JsonDeserialize
  @Generated(from = "Edge", generator = "Immutables")
  static final class JsonEdge implements Edge {
    @JsonIgnore String identifier;
    @JsonIgnore String locationName;
    @JsonIgnore URI publicAddress;

    @JsonProperty(value = "identifier", required = true)
    public void setIdentifier(String identifier) {
      this.identifier = identifier;
    }

    @JsonProperty(value = "locationName", required = true)
    public void setLocationName(String locationName) {
      this.locationName = locationName;
    }

    @JsonProperty(value = "publicAddress", required = true)
    public void setPublicAddress(URI publicAddress) {
      this.publicAddress = publicAddress;
    }

    @Override
    public String getIdentifier() { throw new UnsupportedOperationException(); }

    @Override
    public String getLocationName() { throw new UnsupportedOperationException(); }

    @Override
    public URI getPublicAddress() { throw new UnsupportedOperationException(); }
  }

  /**
   * This creator is only used by Jackson.
   * It not used by Builder/Marshaler based deserialization.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableEdge fromJson(JsonEdge json) {
    Builder builder = ImmutableEdge.builder();
    if (json.identifier != null) {
      builder.identifier(json.identifier);
    }
    if (json.locationName != null) {
      builder.locationName(json.locationName);
    }
    if (json.publicAddress != null) {
      builder.publicAddress(json.publicAddress);
    }
    return (ImmutableEdge) builder.build();
  }

  /**
   * Creates a builder for {@link ImmutableEdge ImmutableEdge}.
   * <pre>
   * ImmutableEdge.builder()
   *    .identifier(String) // required {@link Edge#getIdentifier() identifier}
   *    .locationName(String) // required {@link Edge#getLocationName() locationName}
   *    .publicAddress(URI) // required {@link Edge#getPublicAddress() publicAddress}
   *    .build();
   * </pre>
   * @return A new ImmutableEdge builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEdge ImmutableEdge}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Edge", generator = "Immutables")
  public static final class Builder {
    private static final long INIT_BIT_IDENTIFIER = 0x1L;
    private static final long INIT_BIT_LOCATION_NAME = 0x2L;
    private static final long INIT_BIT_PUBLIC_ADDRESS = 0x4L;
    private long initBits = 0x7L;

    private String identifier;
    private String locationName;
    private URI publicAddress;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Edge} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Edge instance) {
      Objects.requireNonNull(instance, "instance");
      identifier(instance.getIdentifier());
      locationName(instance.getLocationName());
      publicAddress(instance.getPublicAddress());
      return this;
    }

    /**
     * Initializes the value for the {@link Edge#getIdentifier() identifier} attribute.
     * @param identifier The value for identifier 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty(value = "identifier", required = true)
    public final Builder identifier(String identifier) {
      this.identifier = Objects.requireNonNull(identifier, "identifier");
      initBits &= ~INIT_BIT_IDENTIFIER;
      return this;
    }

    /**
     * Initializes the value for the {@link Edge#getLocationName() locationName} attribute.
     * @param locationName The value for locationName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty(value = "locationName", required = true)
    public final Builder locationName(String locationName) {
      this.locationName = Objects.requireNonNull(locationName, "locationName");
      initBits &= ~INIT_BIT_LOCATION_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link Edge#getPublicAddress() publicAddress} attribute.
     * @param publicAddress The value for publicAddress 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty(value = "publicAddress", required = true)
    public final Builder publicAddress(URI publicAddress) {
      this.publicAddress = Objects.requireNonNull(publicAddress, "publicAddress");
      initBits &= ~INIT_BIT_PUBLIC_ADDRESS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEdge ImmutableEdge}.
     * @return An immutable instance of Edge
     * @throws IllegalStateException if any required attributes are missing
     */
    public Edge build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableEdge(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_IDENTIFIER) != 0) attributes.add("identifier");
      if ((initBits & INIT_BIT_LOCATION_NAME) != 0) attributes.add("locationName");
      if ((initBits & INIT_BIT_PUBLIC_ADDRESS) != 0) attributes.add("publicAddress");
      return "Cannot build Edge, some of required attributes are not set " + attributes;
    }
  }
}
