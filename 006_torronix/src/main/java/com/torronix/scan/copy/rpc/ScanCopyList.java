package com.torronix.scan.copy.rpc;

import com.google.common.base.MoreObjects;
import com.google.common.primitives.Longs;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

@javax.annotation.ParametersAreNonnullByDefault
@org.immutables.value.Generated(
    from = "ScanCopyList_1",
    generator = "Immutables")
@edu.umd.cs.findbugs.annotations.SuppressFBWarnings
public final class ScanCopyList {

  private ScanCopyList() {
  }

  /**
   * Immutable implementation of {@link ScanCopyListRpc.ListRequest}.
   */
  @javax.annotation.CheckReturnValue
  @org.immutables.value.Generated(
      from = "ScanCopyList_1.Request",
      generator = "Immutables")
  @javax.annotation.concurrent.Immutable
  public static final class Request2 implements ScanCopyListRpc.ListRequest {
    private final @javax.annotation.Nullable Long beforeBuild;
    private final @javax.annotation.Nullable Instant before;

    private Request2(@javax.annotation.Nullable Long beforeBuild, @javax.annotation.Nullable Instant before) {
      this.beforeBuild = beforeBuild;
      this.before = before;
    }

    /**
     * @return The value of the {@code beforeBuild} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("beforeBuild")
    public Optional<Long> beforeBuild() {
      return Optional.ofNullable(beforeBuild);
    }

    /**
     * @return The value of the {@code before} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("before")
    public Optional<Instant> before() {
      return Optional.ofNullable(before);
    }

    /**
     * Copy the current immutable object by setting a present value for the optional {@link ScanCopyListRpc.ListRequest#beforeBuild() beforeBuild} attribute.
     * @param value The value for beforeBuild
     * @return A modified copy of {@code this} object
     */
    public final Request2 withBeforeBuild(long value) {
      Long newValue = value;
      if (Objects.equals(this.beforeBuild, newValue)) return this;
      return new Request2(newValue, this.before);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyListRpc.ListRequest#beforeBuild() beforeBuild} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for beforeBuild
     * @return A modified copy of {@code this} object
     */
    public final Request2 withBeforeBuild(Optional<Long> optional) {
      Long value = optional.orElse(null);
      if (Objects.equals(this.beforeBuild, value)) return this;
      return new Request2(value, this.before);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyListRpc.ListRequest#before() before} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for before
     * @return A modified copy of the {@code this} object
     */
    public final Request2 withBefore(Instant value) {
      Instant newValue = Objects.requireNonNull(value, "before");
      if (this.before == newValue) return this;
      return new Request2(this.beforeBuild, newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyListRpc.ListRequest#before() before} attribute.
     * A shallow reference equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for before
     * @return A modified copy of {@code this} object
     */
    public final Request2 withBefore(Optional<? extends Instant> optional) {
      Instant value = optional.orElse(null);
      if (this.before == value) return this;
      return new Request2(this.beforeBuild, value);
    }

    /**
     * This instance is equal to all instances of {@code Request} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@javax.annotation.Nullable Object another) {
      if (this == another) return true;
      return another instanceof Request2
          && isEqualTo((Request2) another);
    }

    private boolean isEqualTo(Request2 another) {
      return Objects.equals(beforeBuild, another.beforeBuild)
          && Objects.equals(before, another.before);
    }

    /**
     * Computes a hash code from attributes: {@code beforeBuild}, {@code before}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + Objects.hashCode(beforeBuild);
      h += (h << 5) + Objects.hashCode(before);
      return h;
    }

    /**
     * Prints the immutable value {@code Request} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper("Request")
          .omitNullValues()
          .add("beforeBuild", beforeBuild)
          .add("before", before)
          .toString();
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding
     */
    @Deprecated
    @com.fasterxml.jackson.databind.annotation.JsonDeserialize
    @com.fasterxml.jackson.annotation.JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE)
    @org.immutables.value.Generated(
        from = "ScanCopyList_1.Request",
        generator = "Immutables")
    static final class JsonDelegate implements ScanCopyListRpc.ListRequest {
      @javax.annotation.Nullable
      Optional<Long> beforeBuild = Optional.empty();
      @javax.annotation.Nullable
      Optional<Instant> before = Optional.empty();

      @com.fasterxml.jackson.annotation.JsonProperty("beforeBuild")
      public void setBeforeBuild(Optional<Long> beforeBuild) {
        this.beforeBuild = beforeBuild;
      }

      @com.fasterxml.jackson.annotation.JsonProperty("before")
      public void setBefore(Optional<Instant> before) {
        this.before = before;
      }

      @Override
      public Optional<Long> beforeBuild() { throw new UnsupportedOperationException(); }

      @Override
      public Optional<Instant> before() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding
     */
    @Deprecated
    @com.fasterxml.jackson.annotation.JsonCreator(mode = com.fasterxml.jackson.annotation.JsonCreator.Mode.DELEGATING)
    static Request2 fromJson(JsonDelegate json) {
      Request2.Builder builder = Request2.builder();
      if (json.beforeBuild != null) {
        builder.beforeBuild(json.beforeBuild);
      }
      if (json.before != null) {
        builder.before(json.before);
      }
      return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link ScanCopyListRpc.ListRequest} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Request instance
     */
    public static Request2 copyOf(ScanCopyListRpc.ListRequest instance) {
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
     * Request2.Builder builder = Request2.builder()
     *    .beforeBuild(long) // optional {@link ScanCopyListRpc.ListRequest#beforeBuild() beforeBuild}
     *    .before(Instant) // optional {@link ScanCopyListRpc.ListRequest#before() before}
     *    .build();
     * </pre>
     * @return A new Request builder
     */
    public static Request2.Builder builder() {
      return new Request2.Builder();
    }

    /**
     * Builds instances of type {@link Request2 Request}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @org.immutables.value.Generated(
        from = "ScanCopyList_1.Request",
        generator = "Immutables")
    @javax.annotation.concurrent.NotThreadSafe
    public static final class Builder implements ScanCopyListRpc.ListRequest.Builder {
      private @javax.annotation.Nullable Long beforeBuild;
      private @javax.annotation.Nullable Instant before;

      private Builder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code ListRequest} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder from(ScanCopyListRpc.ListRequest instance) {
        Objects.requireNonNull(instance, "instance");
        Optional<Long> beforeBuildOptional = instance.beforeBuild();
        if (beforeBuildOptional.isPresent()) {
          beforeBuild(beforeBuildOptional);
        }
        Optional<Instant> beforeOptional = instance.before();
        if (beforeOptional.isPresent()) {
          before(beforeOptional);
        }
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyListRpc.ListRequest#beforeBuild() beforeBuild} to beforeBuild.
       * The primitive value is auto-boxed.
       * @param beforeBuild The value for beforeBuild
       * @return {@code this} builder for chained invocation
       */
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder beforeBuild(long beforeBuild) {
        this.beforeBuild = beforeBuild;
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ListRequest#beforeBuild() beforeBuild} attribute.
       * @param beforeBuild A value for beforeBuild
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("beforeBuild")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder beforeBuild(Optional<Long> beforeBuild) {
        this.beforeBuild = beforeBuild.orElse(null);
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ListRequest#before() before} attribute.
       * @param before The value for before
       * @return {@code this} builder for chained invocation
       */
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder before(Instant before) {
        this.before = Objects.requireNonNull(before, "before");
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyListRpc.ListRequest#before() before} to before.
       * @param before The value for before
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("before")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder before(Optional<? extends Instant> before) {
        this.before = before.orElse(null);
        return this;
      }

      /**
       * Builds a new {@link Request2 Request}.
       * @return An immutable instance of Request
       */
      public Request2 build() {
        return new Request2(beforeBuild, before);
      }

      /**
       * Builds the instance as its base type.
       * @return the built instance
       */
      @Override
      public com.torronix.enterprise.value.ValueObject buildBase() {
        return build();
      }
    }
  }

  /**
   * Immutable implementation of {@link ScanCopyListRpc.ScanCopyRecord}.
   */
  @javax.annotation.CheckReturnValue
  @org.immutables.value.Generated(
      from = "ScanCopyList_1.Build",
      generator = "Immutables")
  @javax.annotation.concurrent.Immutable
  public static final class Build implements ScanCopyListRpc.ScanCopyRecord {
    private final long pubId;
    private final Instant receivedAt;
    private final BuildAgentToolVersion producer;
    private final @javax.annotation.Nullable String providedBuildId;
    private final @javax.annotation.Nullable Instant deletedAt;

    private Build(long pubId, Instant receivedAt, BuildAgentToolVersion producer, @javax.annotation.Nullable String providedBuildId, @javax.annotation.Nullable Instant deletedAt) {
      this.pubId = pubId;
      this.receivedAt = receivedAt;
      this.producer = producer;
      this.providedBuildId = providedBuildId;
      this.deletedAt = deletedAt;
    }

    /**
     * @return The value of the {@code pubId} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("pubId")
    public long pubId() {
      return pubId;
    }

    /**
     * @return The value of the {@code receivedAt} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("receivedAt")
    public Instant receivedAt() {
      return receivedAt;
    }

    /**
     * @return The value of the {@code producer} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("producer")
    public BuildAgentToolVersion producer() {
      return producer;
    }

    /**
     * @return The value of the {@code providedBuildId} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("providedBuildId")
    public Optional<String> providedBuildId() {
      return Optional.ofNullable(providedBuildId);
    }

    /**
     * @return The value of the {@code deletedAt} attribute
     */
    @Override
    @com.fasterxml.jackson.annotation.JsonProperty("deletedAt")
    public Optional<Instant> deletedAt() {
      return Optional.ofNullable(deletedAt);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyListRpc.ScanCopyRecord#pubId() pubId} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for pubId
     * @return A modified copy of the {@code this} object
     */
    public final Build withPubId(long value) {
      if (this.pubId == value) return this;
      return new Build(value, this.receivedAt, this.producer, this.providedBuildId, this.deletedAt);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyListRpc.ScanCopyRecord#receivedAt() receivedAt} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for receivedAt
     * @return A modified copy of the {@code this} object
     */
    public final Build withReceivedAt(Instant value) {
      if (this.receivedAt == value) return this;
      Instant newValue = Objects.requireNonNull(value, "receivedAt");
      return new Build(this.pubId, newValue, this.producer, this.providedBuildId, this.deletedAt);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyListRpc.ScanCopyRecord#producer() producer} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for producer
     * @return A modified copy of the {@code this} object
     */
    public final Build withProducer(BuildAgentToolVersion value) {
      if (this.producer == value) return this;
      BuildAgentToolVersion newValue = Objects.requireNonNull(value, "producer");
      return new Build(this.pubId, this.receivedAt, newValue, this.providedBuildId, this.deletedAt);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyListRpc.ScanCopyRecord#providedBuildId() providedBuildId} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for providedBuildId
     * @return A modified copy of the {@code this} object
     */
    public final Build withProvidedBuildId(String value) {
      String newValue = Objects.requireNonNull(value, "providedBuildId");
      if (Objects.equals(this.providedBuildId, newValue)) return this;
      return new Build(this.pubId, this.receivedAt, this.producer, newValue, this.deletedAt);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyListRpc.ScanCopyRecord#providedBuildId() providedBuildId} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for providedBuildId
     * @return A modified copy of {@code this} object
     */
    public final Build withProvidedBuildId(Optional<String> optional) {
      String value = optional.orElse(null);
      if (Objects.equals(this.providedBuildId, value)) return this;
      return new Build(this.pubId, this.receivedAt, this.producer, value, this.deletedAt);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyListRpc.ScanCopyRecord#deletedAt() deletedAt} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for deletedAt
     * @return A modified copy of the {@code this} object
     */
    public final Build withDeletedAt(Instant value) {
      Instant newValue = Objects.requireNonNull(value, "deletedAt");
      if (this.deletedAt == newValue) return this;
      return new Build(this.pubId, this.receivedAt, this.producer, this.providedBuildId, newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link ScanCopyListRpc.ScanCopyRecord#deletedAt() deletedAt} attribute.
     * A shallow reference equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for deletedAt
     * @return A modified copy of {@code this} object
     */
    public final Build withDeletedAt(Optional<? extends Instant> optional) {
      Instant value = optional.orElse(null);
      if (this.deletedAt == value) return this;
      return new Build(this.pubId, this.receivedAt, this.producer, this.providedBuildId, value);
    }

    /**
     * This instance is equal to all instances of {@code Build} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@javax.annotation.Nullable Object another) {
      if (this == another) return true;
      return another instanceof Build
          && isEqualTo((Build) another);
    }

    private boolean isEqualTo(Build another) {
      return pubId == another.pubId
          && receivedAt.equals(another.receivedAt)
          && producer.equals(another.producer)
          && Objects.equals(providedBuildId, another.providedBuildId)
          && Objects.equals(deletedAt, another.deletedAt);
    }

    /**
     * Computes a hash code from attributes: {@code pubId}, {@code receivedAt}, {@code producer}, {@code providedBuildId}, {@code deletedAt}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + Longs.hashCode(pubId);
      h += (h << 5) + receivedAt.hashCode();
      h += (h << 5) + producer.hashCode();
      h += (h << 5) + Objects.hashCode(providedBuildId);
      h += (h << 5) + Objects.hashCode(deletedAt);
      return h;
    }

    /**
     * Prints the immutable value {@code Build} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper("Build")
          .omitNullValues()
          .add("pubId", pubId)
          .add("receivedAt", receivedAt)
          .add("producer", producer)
          .add("providedBuildId", providedBuildId)
          .add("deletedAt", deletedAt)
          .toString();
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding
     */
    @Deprecated
    @com.fasterxml.jackson.databind.annotation.JsonDeserialize
    @com.fasterxml.jackson.annotation.JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE)
    @org.immutables.value.Generated(
        from = "ScanCopyList_1.Build",
        generator = "Immutables")
    static final class JsonDelegate implements ScanCopyListRpc.ScanCopyRecord {
      long pubId;
      boolean pubIdSet;
      @javax.annotation.Nullable
      Instant receivedAt;
      @javax.annotation.Nullable
      BuildAgentToolVersion producer;
      @javax.annotation.Nullable
      Optional<String> providedBuildId = Optional.empty();
      @javax.annotation.Nullable
      Optional<Instant> deletedAt = Optional.empty();

      @com.fasterxml.jackson.annotation.JsonProperty("pubId")
      public void setPubId(long pubId) {
        this.pubId = pubId;
        this.pubIdSet = true;
      }

      @com.fasterxml.jackson.annotation.JsonProperty("receivedAt")
      public void setReceivedAt(Instant receivedAt) {
        this.receivedAt = receivedAt;
      }

      @com.fasterxml.jackson.annotation.JsonProperty("producer")
      public void setProducer(BuildAgentToolVersion producer) {
        this.producer = producer;
      }

      @com.fasterxml.jackson.annotation.JsonProperty("providedBuildId")
      public void setProvidedBuildId(Optional<String> providedBuildId) {
        this.providedBuildId = providedBuildId;
      }

      @com.fasterxml.jackson.annotation.JsonProperty("deletedAt")
      public void setDeletedAt(Optional<Instant> deletedAt) {
        this.deletedAt = deletedAt;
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
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding
     */
    @Deprecated
    @com.fasterxml.jackson.annotation.JsonCreator(mode = com.fasterxml.jackson.annotation.JsonCreator.Mode.DELEGATING)
    static Build fromJson(JsonDelegate json) {
      Build.Builder builder = Build.builder();
      if (json.pubIdSet) {
        builder.pubId(json.pubId);
      }
      if (json.receivedAt != null) {
        builder.receivedAt(json.receivedAt);
      }
      if (json.producer != null) {
        builder.producer(json.producer);
      }
      if (json.providedBuildId != null) {
        builder.providedBuildId(json.providedBuildId);
      }
      if (json.deletedAt != null) {
        builder.deletedAt(json.deletedAt);
      }
      return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link ScanCopyListRpc.ScanCopyRecord} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Build instance
     */
    public static Build copyOf(ScanCopyListRpc.ScanCopyRecord instance) {
      if (instance instanceof Build) {
        return (Build) instance;
      }
      return Build.builder()
          .from(instance)
          .build();
    }

    /**
     * Creates a builder for {@link Build Build}.
     * <pre>
     * Build.builder()
     *    .pubId(long) // required {@link ScanCopyListRpc.ScanCopyRecord#pubId() pubId}
     *    .receivedAt(Instant) // required {@link ScanCopyListRpc.ScanCopyRecord#receivedAt() receivedAt}
     *    .producer(BuildAgentToolVersion) // required {@link ScanCopyListRpc.ScanCopyRecord#producer() producer}
     *    .providedBuildId(String) // optional {@link ScanCopyListRpc.ScanCopyRecord#providedBuildId() providedBuildId}
     *    .deletedAt(Instant) // optional {@link ScanCopyListRpc.ScanCopyRecord#deletedAt() deletedAt}
     *    .build();
     * </pre>
     * @return A new Build builder
     */
    public static Build.Builder builder() {
      return new Build.Builder();
    }

    /**
     * Builds instances of type {@link Build Build}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @org.immutables.value.Generated(
        from = "ScanCopyList_1.Build",
        generator = "Immutables")
    @javax.annotation.concurrent.NotThreadSafe
    public static final class Builder implements ScanCopyListRpc.ScanCopyRecord.Builder {
      private static final long INIT_BIT_PUB_ID = 0x1L;
      private static final long INIT_BIT_RECEIVED_AT = 0x2L;
      private static final long INIT_BIT_PRODUCER = 0x4L;
      private long initBits = 0x7L;

      private long pubId;
      private @javax.annotation.Nullable Instant receivedAt;
      private @javax.annotation.Nullable BuildAgentToolVersion producer;
      private @javax.annotation.Nullable String providedBuildId;
      private @javax.annotation.Nullable Instant deletedAt;

      private Builder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code ScanCopyRecord} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder from(ScanCopyListRpc.ScanCopyRecord instance) {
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
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ScanCopyRecord#pubId() pubId} attribute.
       * @param pubId The value for pubId 
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("pubId")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder pubId(long pubId) {
        this.pubId = pubId;
        initBits &= ~INIT_BIT_PUB_ID;
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ScanCopyRecord#receivedAt() receivedAt} attribute.
       * @param receivedAt The value for receivedAt 
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("receivedAt")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder receivedAt(Instant receivedAt) {
        this.receivedAt = Objects.requireNonNull(receivedAt, "receivedAt");
        initBits &= ~INIT_BIT_RECEIVED_AT;
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ScanCopyRecord#producer() producer} attribute.
       * @param producer The value for producer 
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("producer")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder producer(BuildAgentToolVersion producer) {
        this.producer = Objects.requireNonNull(producer, "producer");
        initBits &= ~INIT_BIT_PRODUCER;
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyListRpc.ScanCopyRecord#providedBuildId() providedBuildId} to providedBuildId.
       * @param providedBuildId The value for providedBuildId
       * @return {@code this} builder for use in a chained invocation
       */
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder providedBuildId(String providedBuildId) {
        this.providedBuildId = Objects.requireNonNull(providedBuildId, "providedBuildId");
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ScanCopyRecord#providedBuildId() providedBuildId} attribute.
       * @param providedBuildId The value for providedBuildId
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("providedBuildId")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder providedBuildId(Optional<String> providedBuildId) {
        this.providedBuildId = providedBuildId.orElse(null);
        return this;
      }

      /**
       * Initializes the optional value {@link ScanCopyListRpc.ScanCopyRecord#deletedAt() deletedAt} to deletedAt.
       * @param deletedAt The value for deletedAt
       * @return {@code this} builder for use in a chained invocation
       */
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder deletedAt(Instant deletedAt) {
        this.deletedAt = Objects.requireNonNull(deletedAt, "deletedAt");
        return this;
      }

      /**
       * Initializes the value for the {@link ScanCopyListRpc.ScanCopyRecord#deletedAt() deletedAt} attribute.
       * @param deletedAt The value for deletedAt
       * @return {@code this} builder for use in a chained invocation
       */
      @com.fasterxml.jackson.annotation.JsonProperty("deletedAt")
      @com.google.errorprone.annotations.CanIgnoreReturnValue
      public final Builder deletedAt(Optional<? extends Instant> deletedAt) {
        this.deletedAt = deletedAt.orElse(null);
        return this;
      }

      /**
       * Builds a new {@link Build Build}.
       * @return An immutable instance of Build
       * @throws java.lang.IllegalStateException if any required attributes are missing
       */
      public Build build() {
        if (initBits != 0) {
          throw new IllegalStateException(formatRequiredAttributesMessage());
        }
        return new Build(pubId, receivedAt, producer, providedBuildId, deletedAt);
      }

      private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<>();
        if ((initBits & INIT_BIT_PUB_ID) != 0) attributes.add("pubId");
        if ((initBits & INIT_BIT_RECEIVED_AT) != 0) attributes.add("receivedAt");
        if ((initBits & INIT_BIT_PRODUCER) != 0) attributes.add("producer");
        return "Cannot build Build, some of required attributes are not set " + attributes;
      }

      /**
       * Builds the instance as its base type.
       * @return the built instance
       */
      @Override
      public com.torronix.enterprise.value.ValueObject buildBase() {
        return build();
      }
    }
  }
}
