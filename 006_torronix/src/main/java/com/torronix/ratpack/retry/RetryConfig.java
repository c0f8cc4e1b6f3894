package com.torronix.ratpack.retry;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.torronix.enterprise.value.ValueObject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link RetryPolicy2}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "RetryConfig", generator = "Immutables")
@SuppressFBWarnings
@Immutable
@CheckReturnValue
public final class RetryConfig implements RetryPolicy2 {
  private final Duration initialDelay;
  private final int delayFactor;
  private final int maxRetries;
  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private RetryConfig() {
    this.initialDelay = shim.getInitialDelay();
    this.delayFactor = shim.getDelayFactor();
    this.maxRetries = shim.getMaxRetries();
    this.shim = null;
  }

  private RetryConfig(Builder builder) {
    if (builder.initialDelay != null) {
      shim.setInitialDelay(builder.initialDelay);
    }
    if (builder.isDelayFactorSet()) {
      shim.setDelayFactor(builder.delayFactor);
    }
    if (builder.isMaxRetriesSet()) {
      shim.setMaxRetries(builder.maxRetries);
    }
    this.initialDelay = shim.getInitialDelay();
    this.delayFactor = shim.getDelayFactor();
    this.maxRetries = shim.getMaxRetries();
    this.shim = null;
  }

  private RetryConfig(Duration initialDelay, int delayFactor, int maxRetries) {
    this.initialDelay = initialDelay;
    this.delayFactor = delayFactor;
    this.maxRetries = maxRetries;
    this.shim = null;
  }

  private volatile transient LazyAttributes shim = new LazyAttributes();

  @Generated(from = "RetryConfig", generator = "Immutables")
  private final class LazyAttributes {
    private byte initialDelayState = 0;
    private Duration initialDelay;

    Duration getInitialDelay() {
      if (initialDelayState == -1) {
        throw new IllegalStateException(describeCycle());
      }
      if (initialDelayState == 0) {
        initialDelayState = -1;
        this.initialDelay = Objects.requireNonNull(RetryConfig.this.defaultInitialDelay(), "initialDelay");
        initialDelayState = 1;
      }
      return this.initialDelay;
    }

    void setInitialDelay(Duration initialDelay) {
      this.initialDelay = initialDelay;
      initialDelayState = 1;
    }

    private byte delayFactorState = 0;
    private int delayFactor;

    int getDelayFactor() {
      if (delayFactorState == -1) {
        throw new IllegalStateException(describeCycle());
      }
      if (delayFactorState == 0) {
        delayFactorState = -1;
        this.delayFactor = RetryConfig.this.defaultDelayFactor();
        delayFactorState = 1;
      }
      return this.delayFactor;
    }

    void setDelayFactor(int delayFactor) {
      this.delayFactor = delayFactor;
      delayFactorState = 1;
    }

    private byte maxRetriesState = 0;
    private int maxRetries;

    int getMaxRetries() {
      if (maxRetriesState == -1) {
        throw new IllegalStateException(describeCycle());
      }
      if (maxRetriesState == 0) {
        maxRetriesState = -1;
        this.maxRetries = RetryConfig.this.defaultMaxRetries();
        maxRetriesState = 1;
      }
      return this.maxRetries;
    }

    void setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      maxRetriesState = 1;
    }

    private String describeCycle() {
      List<String> attributes = new ArrayList<>();
      if (initialDelayState == -1) attributes.add("initialDelay");
      if (delayFactorState == -1) attributes.add("delayFactor");
      if (maxRetriesState == -1) attributes.add("maxRetries");
      return "Cannot build RetryConfig, attribute initializers form cycle " + attributes;
    }
  }

  private Duration defaultInitialDelay() {
    return RetryPolicy2.super.getInitialDelay();
  }

  private int defaultDelayFactor() {
    return RetryPolicy2.super.getDelayFactor();
  }

  private int defaultMaxRetries() {
    return RetryPolicy2.super.getMaxRetries();
  }

  @JsonProperty("initialDelay")
  @Override
  public Duration getInitialDelay() {
    LazyAttributes shim = this.shim;
    return shim != null ? shim.getInitialDelay() : this.initialDelay;
  }

  @JsonProperty("delayFactor")
  @Override
  public int getDelayFactor() {
    LazyAttributes shim = this.shim;
    return shim != null ? shim.getDelayFactor() : this.delayFactor;
  }

  @JsonProperty("maxRetries")
  @Override
  public int getMaxRetries() {
    LazyAttributes shim = this.shim;
    return shim != null ? shim.getMaxRetries() : this.maxRetries;
  }

  public final RetryConfig withInitialDelay(Duration value) {
    if (this.initialDelay == value) return this;
    Duration newValue = Objects.requireNonNull(value, "initialDelay");
    return intern(new RetryConfig(newValue, this.delayFactor, this.maxRetries));
  }

  public final RetryConfig withDelayFactor(int value) {
    if (this.delayFactor == value) return this;
    return intern(new RetryConfig(this.initialDelay, value, this.maxRetries));
  }

  public final RetryConfig withMaxRetries(int value) {
    if (this.maxRetries == value) return this;
    return intern(new RetryConfig(this.initialDelay, this.delayFactor, value));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof RetryConfig
        && equalTo((RetryConfig) another);
  }

  private boolean equalTo(RetryConfig another) {
    return initialDelay.equals(another.initialDelay)
        && delayFactor == another.delayFactor
        && maxRetries == another.maxRetries;
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + initialDelay.hashCode();
    h += (h << 5) + delayFactor;
    h += (h << 5) + maxRetries;
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("RetryConfig")
        .omitNullValues()
        .add("initialDelay", initialDelay)
        .add("delayFactor", delayFactor)
        .add("maxRetries", maxRetries)
        .toString();
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "RetryConfig", generator = "Immutables")
  static final class JsonDelegate implements RetryPolicy2 {
    @Nullable
    Duration initialDelay;
    int delayFactor;
    boolean hasDelayFactor;
    int maxRetries;
    boolean hasMaxRetries;

    @JsonProperty("initialDelay")
    public void setInitialDelay(Duration initialDelay) {
      this.initialDelay = initialDelay;
    }

    @JsonProperty("delayFactor")
    public void setDelayFactor(int delayFactor) {
      this.delayFactor = delayFactor;
      this.hasDelayFactor = true;
    }

    @JsonProperty("maxRetries")
    public void setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      this.hasMaxRetries = true;
    }

    @Override
    public Duration getInitialDelay() { throw new UnsupportedOperationException(); }

    @Override
    public int getDelayFactor() { throw new UnsupportedOperationException(); }

    @Override
    public int getMaxRetries() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static RetryConfig fromJson(JsonDelegate json) {
    Builder builder = builder();
    if (json.initialDelay != null) {
      builder.initialDelay(json.initialDelay);
    }
    if (json.hasDelayFactor) {
      builder.delayFactor(json.delayFactor);
    }
    if (json.hasMaxRetries) {
      builder.maxRetries(json.maxRetries);
    }
    return builder.build();
  }

  private static final RetryConfig INSTANCE = intern(new RetryConfig());
  public static RetryConfig defaultInstance() { return INSTANCE; }
  private static RetryConfig intern(RetryConfig instance) { return INSTANCE != null && INSTANCE.equalTo(instance) ? INSTANCE : instance; }

  /**
   * Creates an immutable copy of a {@link RetryPolicy2} value.
   * Returns the given instance itself if it already is a {@code RetryConfig}.
   * @param instance The instance to copy
   * @return A {@code RetryConfig} instance
   */
  public static RetryConfig copyOf(RetryPolicy2 instance) {
    if (instance instanceof RetryConfig) {
      return (RetryConfig) instance;
    }
    return builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@code RetryConfig}.
   * @return A new RetryConfig builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link RetryConfig RetryConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "RetryConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder implements RetryPolicyTag {
    private static final long INIT_BIT_DELAY_FACTOR = 0x1L;
    private static final long INIT_BIT_MAX_RETRIES = 0x2L;
    // Bits of the attributes that were set explicitly
    private long initBits;

    private @Nullable Duration initialDelay;
    private int delayFactor;
    private int maxRetries;

    private Builder() {
    }

    /**
     * Fills this builder with the attribute values of the given {@code RetryPolicy2} instance.
     * @param instance The instance to copy
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(RetryPolicy2 instance) {
      Objects.requireNonNull(instance, "instance");
      initialDelay(instance.getInitialDelay());
      delayFactor(instance.getDelayFactor());
      maxRetries(instance.getMaxRetries());
      return this;
    }

    /**
     * Initializes the value for the {@link RetryPolicy2#getInitialDelay() initialDelay} attribute.
     * @param initialDelay The value for initialDelay 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("initialDelay")
    @CanIgnoreReturnValue 
    public final Builder initialDelay(Duration initialDelay) {
      this.initialDelay = Objects.requireNonNull(initialDelay, "initialDelay");
      return this;
    }

    /**
     * Initializes the value for the {@link RetryPolicy2#getDelayFactor() delayFactor} attribute.
     * @param delayFactor The value for delayFactor 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("delayFactor")
    @CanIgnoreReturnValue 
    public final Builder delayFactor(int delayFactor) {
      this.delayFactor = delayFactor;
      initBits |= INIT_BIT_DELAY_FACTOR;
      return this;
    }

    /**
     * Initializes the value for the {@link RetryPolicy2#getMaxRetries() maxRetries} attribute.
     * @param maxRetries The value for maxRetries 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maxRetries")
    @CanIgnoreReturnValue 
    public final Builder maxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      initBits |= INIT_BIT_MAX_RETRIES;
      return this;
    }

    /**
     * Clears the builder, resetting all attributes to their unset state.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public Builder clear() {
      initBits = 0L;
      initialDelay = null;
      delayFactor = 0;
      maxRetries = 0;
      return this;
    }

    /**
     * Builds a new {@link RetryConfig RetryConfig}.
     * @return An immutable instance of RetryConfig
     */
    public RetryConfig build() {
      return RetryConfig.intern(new RetryConfig(this));
    }

    private boolean isDelayFactorSet() {
      return (initBits & INIT_BIT_DELAY_FACTOR) != 0;
    }

    private boolean isMaxRetriesSet() {
      return (initBits & INIT_BIT_MAX_RETRIES) != 0;
    }

    @Override
    public ValueObject buildValue() {
      return build();
    }
  }
}
