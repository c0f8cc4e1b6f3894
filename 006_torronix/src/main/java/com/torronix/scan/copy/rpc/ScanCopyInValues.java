package com.torronix.scan.copy.rpc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Longs;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Objects for interpreting the scan copy in rpc requests and building responses
 */
@ParametersAreNonnullByDefault
@Generated(from = "ScanCopyIn_1", generator = "Immutables")
@SuppressFBWarnings
public final class ScanCopyInValues {
  private ScanCopyInValues() {}

  /**
   * Request object for an rpc to copy a scan.
   */
  @CheckReturnValue
  @Generated(from = "ScanCopyIn_1.Request", generator = "Immutables")
  @Immutable
  public static final class Request2 implements ScanCopyIn.Request {
    private final long pubId;
    private final Instant receivedAt;
    private final BuildAgentToolVersion producer;
    private final @Nullable String providedBuildId;
    private final @Nullable Instant deletedAt;
    private final @Nullable com.torronix.scan.server.serialization.Format format;

    private Request2(
        long pubId, 
        Instant receivedAt, 
        BuildAgentToolVersion producer, 
        @Nullable String providedBuildId, 
        @Nullable Instant deletedAt, 
        @Nullable com.torronix.scan.server.serialization.Format format) {
      this.pubId = pubId;
      this.receivedAt = receivedAt;
      this.producer = producer;
      this.providedBuildId = providedBuildId;
      this.deletedAt = deletedAt;
      this.format = format;
    }

    @JsonProperty("pubId")
    @Override
    public long pubId() {
      return pubId;
    }

    @JsonProperty("receivedAt")
    @Override
    public Instant receivedAt() {
      return receivedAt;
    }

    @JsonProperty("producer")
    @Override
    public BuildAgentToolVersion producer() {
      return producer;
    }

    @JsonProperty("providedBuildId")
    @Override
    public Optional<String> providedBuildId() {
      return Optional.ofNullable(providedBuildId);
    }

    @JsonProperty("deletedAt")
    @Override
    public Optional<Instant> deletedAt() {
      return Optional.ofNullable(deletedAt);
    }

    @JsonProperty("format")
    @Override
    public Optional<com.torronix.scan.server.serialization.Format> format() {
      return Optional.ofNullable(format);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyIn.Request#pubId() pubId} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for pubId
     * @return A modified copy of the {@code this} object
     */
    public final Request2 withPubId(long value) {
      if (this.pubId == value) return this;
      return new Request2(value, this.receivedAt, this.producer, this.providedBuildId, this.deletedAt, this.format);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyIn.Request#receivedAt() receivedAt} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for receivedAt
     * @return A modified copy of {@code this} object
     */
    public final Request2 withReceivedAt(Instant value) {
      if (this.receivedAt == value) return this;
      Instant newValue = Objects.requireNonNull(value, "receivedAt");
      return new Request2(this.pubId, newValue, this.producer, this.providedBuildId, this.deletedAt, this.format);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyIn.Request#producer() producer} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for producer
     * @return A modified copy of {@code this} object
     */
    public final Request2 withProducer(BuildAgentToolVersion value) {
      if (this.producer == value) return this;
      BuildAgentToolVersion newValue = Objects.requireNonNull(value, "producer");
      return new Request2(this.pubId, this.receivedAt, newValue, this.providedBuildId, this.deletedAt, this.format);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link ScanCopyIn.Request#providedBuildId() providedBuildId} attribute.
     * @param value The value for providedBuildId
     * @return A modified copy of {@code this} object
     */
    public final Request2 withProvidedBuildId(String value) {
      String newValue = Objects.requireNonNull(value, "providedBuildId");
      if (Objects.equals(this.providedBuildId, newValue)) return this;
      return new Request2(this.pubId, this.receivedAt, this.producer, newValue, this.deletedAt, this.format);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyIn.Request#providedBuildId() providedBuildId} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for providedBuildId
     * @return A modified copy of {@code this} object
     */
    public final Request2 withProvidedBuildId(Optional<String> optional) {
      String value = optional.orElse(null);
      if (Objects.equals(this.providedBuildId, value)) return this;
      return new Request2(this.pubId, this.receivedAt, this.producer, value, this.deletedAt, this.format);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link ScanCopyIn.Request#deletedAt() deletedAt} attribute.
     * @param value The value for deletedAt
     * @return A modified copy of {@code this} object
     */
    public final Request2 withDeletedAt(Instant value) {
      Instant newValue = Objects.requireNonNull(value, "deletedAt");
      if (this.deletedAt == newValue) return this;
      return new Request2(this.pubId, this.receivedAt, this.producer, this.providedBuildId, newValue, this.format);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyIn.Request#deletedAt() deletedAt} attribute.
     * A shallow reference equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for deletedAt
     * @return A modified copy of {@code this} object
     */
    public final Request2 withDeletedAt(Optional<? extends Instant> optional) {
      Instant value = optional.orElse(null);
      if (this.deletedAt == value) return this;
      return new Request2(this.pubId, this.receivedAt, this.producer, this.providedBuildId, value, this.format);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link ScanCopyIn.Request#format() format} attribute.
     * @param value The value for format
     * @return A modified copy of {@code this} object
     */
    public final Request2 withFormat(com.torronix.scan.server.serialization.Format value) {
      com.torronix.scan.server.serialization.Format newValue = Objects.requireNonNull(value, "format");
      if (this.format == newValue) return this;
      return new Request2(this.pubId, this.receivedAt, this.producer, this.providedBuildId, this.deletedAt, newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyIn.Request#format() format} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for format
     * @return A modified copy of {@code this} object
     */
    public final Request2 withFormat(Optional<? extends com.torronix.scan.server.serialization.Format> optional) {
      com.torronix.scan.server.serialization.Format value = optional.orElse(null);
      if (Objects.equals(this.format, value)) return this;
      return new Request2(this.pubId, this.receivedAt, this.producer, this.providedBuildId, this.deletedAt, value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof Request2
          && equalTo((Request2) another);
    }

    private boolean equalTo(Request2 another) {
      return pubId == another.pubId
          && receivedAt.equals(another.receivedAt)
          && producer.equals(another.producer)
          && Objects.equals(providedBuildId, another.providedBuildId)
          && Objects.equals(deletedAt, another.deletedAt)
          && Objects.equals(format, another.format);
    }

    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + Longs.hashCode(pubId);
      h += (h << 5) + receivedAt.hashCode();
      h += (h << 5) + producer.hashCode();
      h += (h << 5) + Objects.hashCode(providedBuildId);
      h += (h << 5) + Objects.hashCode(deletedAt);
      h += (h << 5) + Objects.hashCode(format);
      return h;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper("Request")
          .omitNullValues()
          .add("pubId", pubId)
          .add("receivedAt", receivedAt)
          .add("producer", producer)
          .add("providedBuildId", providedBuildId)
          .add("deletedAt", deletedAt)
          .add("format", format)
          .toString();
    }

    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "ScanCopyIn_1.Request", generator = "Immutables")
    static final class RequestJson implements ScanCopyIn.Request {
      long pubId;
      boolean pubIdSet;
      @Nullable Instant receivedAt;
      @Nullable BuildAgentToolVersion producer;
      @Nullable Optional<String> providedBuildId = Optional.empty();
      @Nullable Optional<Instant> deletedAt = Optional.empty();
      @Nullable Optional<com.torronix.scan.server.serialization.Format> format = Optional.empty();
      @JsonProperty("pubId")
      public void setPubId(long pubId) {
        this.pubId = pubId;
        this.pubIdSet = true;
      }
      @JsonProperty("receivedAt")
      public void setReceivedAt(Instant receivedAt) {
        this.receivedAt = receivedAt;
      }
      @JsonProperty("producer")
      public void setProducer(BuildAgentToolVersion producer) {
        this.producer = producer;
      }
      @JsonProperty("providedBuildId")
      public void setProvidedBuildId(Optional<String> providedBuildId) {
        this.providedBuildId = providedBuildId;
      }
      @JsonProperty("deletedAt")
      public void setDeletedAt(Optional<Instant> deletedAt) {
        this.deletedAt = deletedAt;
      }
      @JsonProperty("format")
      public void setFormat(Optional<com.torronix.scan.server.serialization.Format> format) {
        this.format = format;
      }
      @Override
      public long pubId() { throw new UnsupportedOperationException(); }
      @Override
      public Instant receivedAt() { throw new UnsupportedOperationException(); }
      @Override
      public BuildAgentToolVersion producer() { throw new UnsupportedOperationException(); }
      @Override
      public Optional<String> providedBuildId() { throw new UnsupportedOperationException(); }
      @Override
      public Optional<Instant> deletedAt() { throw new UnsupportedOperationException(); }
      @Override
      public Optional<com.torronix.scan.server.serialization.Format> format() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static Request2 fromJson(RequestJson json) {
      RequestBuilder builder = Request2.builder();
      if (json.pubIdSet) builder.pubId(json.pubId);
      if (json.receivedAt != null) builder.receivedAt(json.receivedAt);
      if (json.producer != null) builder.producer(json.producer);
      if (json.providedBuildId != null) builder.providedBuildId(json.providedBuildId);
      if (json.deletedAt != null) builder.deletedAt(json.deletedAt);
      if (json.format != null) builder.format(json.format);
      return builder.build();
    }

    /**
     * Creates an immutable copy of a {@code Request} value; an instance that already is a {@link Request2} is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Request instance
     */
    public static Request2 copyOf(ScanCopyIn.Request instance) {
      if (instance instanceof Request2) {
        return (Request2) instance;
      }
      return Request2.builder()
          .from(instance)
          .build();
    }

    /**
     * Creates a builder for {@link Request2 Request}.
     * <pre>
     * Request2.builder()
     *    .pubId(long) // required {@link ScanCopyIn.Request#pubId() pubId}
     *    .receivedAt(java.time.Instant) // required {@link ScanCopyIn.Request#receivedAt() receivedAt}
     *    .producer(com.torronix.enterprise.version.buildagent.BuildAgentToolVersion) // required {@link ScanCopyIn.Request#producer() producer}
     *    .providedBuildId(String) // optional {@link ScanCopyIn.Request#providedBuildId() providedBuildId}
     *    .deletedAt(java.time.Instant) // optional {@link ScanCopyIn.Request#deletedAt() deletedAt}
     *    .format(com.torronix.scan.server.serialization.Format) // optional {@link ScanCopyIn.Request#format() format}
     *    .build();
     * </pre>
     * @return A new Request builder
     */
    public static RequestBuilder builder() {
      return new RequestBuilder();
    }

    /**
     * Builds instances of type {@link Request2 Request}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "ScanCopyIn_1.Request", generator = "Immutables")
    @NotThreadSafe
    public static final class RequestBuilder implements ScanCopyIn.Request.Builder {
      private static final long PUB_ID_BIT = 0x1L;
      private static final long RECEIVED_AT_BIT = 0x2L;
      private static final long PRODUCER_BIT = 0x4L;
      private long initBits = 0x7L;

      private long pubId;
      private @Nullable Instant receivedAt;
      private @Nullable BuildAgentToolVersion producer;
      private @Nullable String providedBuildId;
      private @Nullable Instant deletedAt;
      private @Nullable com.torronix.scan.server.serialization.Format format;

      private RequestBuilder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code ScanCopyIn.Request} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @CanIgnoreReturnValue 
      public final RequestBuilder from(ScanCopyIn.Request instance) {
        Objects.requireNonNull(instance, "instance");
        pubId(instance.pubId());
        receivedAt(instance.receivedAt());
        producer(instance.producer());
        Optional<String> providedBuildIdOptional = instance.providedBuildId();
        if (providedBuildIdOptional.isPresent()) {
          providedBuildId(providedBuildIdOptional);
        }
        Optional<Instant> deletedAtOptional = instance.deletedAt();
        if (deletedAtOptional.isPresent()) {
          deletedAt(deletedAtOptional);
        }
        Optional<com.torronix.scan.server.serialization.Format> formatOptional = instance.format();
        if (formatOptional.isPresent()) {
          format(formatOptional);
        }
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyIn.Request#pubId() pubId} attribute.
       * @param pubId The value for pubId 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("pubId")
      @CanIgnoreReturnValue 
      public final RequestBuilder pubId(long pubId) {
        this.pubId = pubId;
        initBits &= ~PUB_ID_BIT;
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyIn.Request#receivedAt() receivedAt} attribute.
       * @param receivedAt The value for receivedAt 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("receivedAt")
      @CanIgnoreReturnValue 
      public final RequestBuilder receivedAt(Instant receivedAt) {
        this.receivedAt = Objects.requireNonNull(receivedAt, "receivedAt");
        initBits &= ~RECEIVED_AT_BIT;
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyIn.Request#producer() producer} attribute.
       * @param producer The value for producer 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("producer")
      @CanIgnoreReturnValue 
      public final RequestBuilder producer(BuildAgentToolVersion producer) {
        this.producer = Objects.requireNonNull(producer, "producer");
        initBits &= ~PRODUCER_BIT;
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Request#providedBuildId() providedBuildId} to providedBuildId.
       * @param providedBuildId The value for providedBuildId
       * @return {@code this} builder for chained invocation
       */
      @CanIgnoreReturnValue 
      public final RequestBuilder providedBuildId(String providedBuildId) {
        this.providedBuildId = Objects.requireNonNull(providedBuildId, "providedBuildId");
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Request#providedBuildId() providedBuildId} to providedBuildId.
       * @param providedBuildId The value for providedBuildId
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("providedBuildId")
      @CanIgnoreReturnValue 
      public final RequestBuilder providedBuildId(Optional<String> providedBuildId) {
        this.providedBuildId = providedBuildId.orElse(null);
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Request#deletedAt() deletedAt} to deletedAt.
       * @param deletedAt The value for deletedAt
       * @return {@code this} builder for chained invocation
       */
      @CanIgnoreReturnValue 
      public final RequestBuilder deletedAt(Instant deletedAt) {
        this.deletedAt = Objects.requireNonNull(deletedAt, "deletedAt");
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Request#deletedAt() deletedAt} to deletedAt.
       * @param deletedAt The value for deletedAt
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("deletedAt")
      @CanIgnoreReturnValue 
      public final RequestBuilder deletedAt(Optional<? extends Instant> deletedAt) {
        this.deletedAt = deletedAt.orElse(null);
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Request#format() format} to format.
       * @param format The value for format
       * @return {@code this} builder for chained invocation
       */
      @CanIgnoreReturnValue 
      public final RequestBuilder format(com.torronix.scan.server.serialization.Format format) {
        this.format = Objects.requireNonNull(format, "format");
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Request#format() format} to format.
       * @param format The value for format
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("format")
      @CanIgnoreReturnValue 
      public final RequestBuilder format(Optional<? extends com.torronix.scan.server.serialization.Format> format) {
        this.format = format.orElse(null);
        return this;
      }

      /**
       * Builds a new {@link Request2 Request}.
       * @return An immutable instance of Request
       * @throws java.lang.IllegalStateException if any required attributes are missing
       */
      public Request2 build() {
        if (initBits != 0) {
          throw new IllegalStateException(formatRequiredAttributesMessage());
        }
        return new Request2(pubId, receivedAt, producer, providedBuildId, deletedAt, format);
      }

      private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<>();
        if ((initBits & PUB_ID_BIT) != 0) attributes.add("pubId");
        if ((initBits & RECEIVED_AT_BIT) != 0) attributes.add("receivedAt");
        if ((initBits & PRODUCER_BIT) != 0) attributes.add("producer");
        return "Cannot build Request, some of required attributes are not set " + attributes;
      }

      @Override
      public com.torronix.enterprise.value.ValueObject buildResult() {
        return build();
      }
    }
  }

  /**
   * Response object for an rpc to copy a scan.
   */
  @CheckReturnValue
  @Generated(from = "ScanCopyIn_1.Response", generator = "Immutables")
  @Immutable
  public static final class Response2 implements ScanCopyIn.Response {
    private final @Nullable ScanCopyIn.Response.Failure failure;

    private Response2(@Nullable ScanCopyIn.Response.Failure failure) {
      this.failure = failure;
    }

    @JsonProperty("failure")
    @Override
    public Optional<ScanCopyIn.Response.Failure> failure() {
      return Optional.ofNullable(failure);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link ScanCopyIn.Response#failure() failure} attribute.
     * @param value The value for failure
     * @return A modified copy of {@code this} object
     */
    public final Response2 withFailure(ScanCopyIn.Response.Failure value) {
      ScanCopyIn.Response.Failure newValue = Objects.requireNonNull(value, "failure");
      if (this.failure == newValue) return this;
      return new Response2(newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyIn.Response#failure() failure} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for failure
     * @return A modified copy of {@code this} object
     */
    public final Response2 withFailure(Optional<? extends ScanCopyIn.Response.Failure> optional) {
      ScanCopyIn.Response.Failure value = optional.orElse(null);
      if (Objects.equals(this.failure, value)) return this;
      return new Response2(value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof Response2
          && equalTo((Response2) another);
    }

    private boolean equalTo(Response2 another) {
      return Objects.equals(failure, another.failure);
    }

    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + Objects.hashCode(failure);
      return h;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper("Response")
          .omitNullValues()
          .add("failure", failure)
          .toString();
    }

    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "ScanCopyIn_1.Response", generator = "Immutables")
    static final class ResponseJson implements ScanCopyIn.Response {
      @Nullable Optional<ScanCopyIn.Response.Failure> failure = Optional.empty();
      @JsonProperty("failure")
      public void setFailure(Optional<ScanCopyIn.Response.Failure> failure) {
        this.failure = failure;
      }
      @Override
      public Optional<ScanCopyIn.Response.Failure> failure() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static Response2 fromJson(ResponseJson json) {
      ResponseBuilder builder = Response2.builder();
      if (json.failure != null) builder.failure(json.failure);
      return builder.build();
    }

    /**
     * Creates an immutable copy of a {@code Response} value; an instance that already is a {@link Response2} is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Response instance
     */
    public static Response2 copyOf(ScanCopyIn.Response instance) {
      if (instance instanceof Response2) {
        return (Response2) instance;
      }
      return Response2.builder()
          .copyFrom(instance)
          .build();
    }

    /**
     * Creates a builder for {@link Response2 Response}.
     * <pre>
     * Response2.builder()
     *    .failure(com.torronix.scan.copy.rpc.ScanCopyIn.Response.Failure) // optional {@link ScanCopyIn.Response#failure() failure}
     *    .build();
     * </pre>
     * @return A new Response builder
     */
    public static ResponseBuilder builder() {
      return new ResponseBuilder();
    }

    /**
     * Builds instances of type {@link Response2 Response}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "ScanCopyIn_1.Response", generator = "Immutables")
    @NotThreadSafe
    public static final class ResponseBuilder implements ScanCopyIn.Response.Builder {
      private @Nullable ScanCopyIn.Response.Failure failure;

      private ResponseBuilder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code ScanCopyIn.Response} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @CanIgnoreReturnValue 
      public final ResponseBuilder copyFrom(ScanCopyIn.Response instance) {
        Objects.requireNonNull(instance, "instance");
        Optional<ScanCopyIn.Response.Failure> failureOptional = instance.failure();
        if (failureOptional.isPresent()) {
          failure(failureOptional);
        }
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Response#failure() failure} to failure.
       * @param failure The value for failure
       * @return {@code this} builder for chained invocation
       */
      @CanIgnoreReturnValue 
      public final ResponseBuilder failure(ScanCopyIn.Response.Failure failure) {
        this.failure = Objects.requireNonNull(failure, "failure");
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyIn.Response#failure() failure} to failure.
       * @param failure The value for failure
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("failure")
      @CanIgnoreReturnValue 
      public final ResponseBuilder failure(Optional<? extends ScanCopyIn.Response.Failure> failure) {
        this.failure = failure.orElse(null);
        return this;
      }

      /**
       * Builds a new {@link Response2 Response}.
       * @return An immutable instance of Response
       */
      public Response2 build() {
        return new Response2(failure);
      }

      @Override
      public com.torronix.enterprise.value.ValueObject buildResult() {
        return build();
      }
    }

  }
}
