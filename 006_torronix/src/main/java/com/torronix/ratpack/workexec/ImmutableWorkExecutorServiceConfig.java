package com.torronix.ratpack.workexec;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.torronix.enterprise.value.ImmutableValue;

@Generated(
    from = "WorkExecutorServiceConfig",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@edu.umd.cs.findbugs.annotations.SuppressFBWarnings
@javax.annotation.concurrent.Immutable
public final class ImmutableWorkExecutorServiceConfig implements WorkExecutorServiceConfig {
  private final Duration checkInterval;
  private final Duration retryGracePeriod;

  // Initialization states of the lazily computed attributes; STATE_CYCLE marks an attribute under computation
  private static final byte STATE_CYCLE = -1;
  private static final byte STATE_UNSET = 0;
  private static final byte STATE_SET = 1;

  private ImmutableWorkExecutorServiceConfig() {
    this.checkInterval = lazyInit.initCheckInterval();
    this.retryGracePeriod = lazyInit.initRetryGracePeriod();
    this.lazyInit = null;
  }

  private ImmutableWorkExecutorServiceConfig(ImmutableWorkExecutorServiceConfig.Builder builder) {
    if (builder.checkInterval != null) {
      lazyInit.setCheckInterval(builder.checkInterval);
    }
    if (builder.retryGracePeriod != null) {
      lazyInit.setRetryGracePeriod(builder.retryGracePeriod);
    }
    this.checkInterval = lazyInit.initCheckInterval();
    this.retryGracePeriod = lazyInit.initRetryGracePeriod();
    this.lazyInit = null;
  }

  private ImmutableWorkExecutorServiceConfig(Duration checkInterval, Duration retryGracePeriod) {
    this.checkInterval = checkInterval;
    this.retryGracePeriod = retryGracePeriod;
    this.lazyInit = null;
  }

  private transient volatile LazyInit lazyInit = new LazyInit();

  @Generated(
      from = "WorkExecutorServiceConfig",
      generator = "Immutables"
  )
  private final class LazyInit {
    private byte checkIntervalState = STATE_UNSET;
    private Duration checkInterval;

    Duration initCheckInterval() {
      if (checkIntervalState == STATE_CYCLE) {
        throw new IllegalStateException(describeCycle());
      }

      if (checkIntervalState == STATE_UNSET) {
        checkIntervalState = STATE_CYCLE;
        checkInterval = Objects.requireNonNull(computeCheckInterval(), "checkInterval");
        checkIntervalState = STATE_SET;
      }
      return checkInterval;
    }

    void setCheckInterval(Duration checkInterval) {
      this.checkInterval = checkInterval;
      checkIntervalState = STATE_SET;
    }

    private byte retryGracePeriodState = STATE_UNSET;
    private Duration retryGracePeriod;

    Duration initRetryGracePeriod() {
      if (retryGracePeriodState == STATE_CYCLE) {
        throw new IllegalStateException(describeCycle());
      }

      if (retryGracePeriodState == STATE_UNSET) {
        retryGracePeriodState = STATE_CYCLE;
        retryGracePeriod = Objects.requireNonNull(computeRetryGracePeriod(), "retryGracePeriod");
        retryGracePeriodState = STATE_SET;
      }
      return retryGracePeriod;
    }

    void setRetryGracePeriod(Duration retryGracePeriod) {
      this.retryGracePeriod = retryGracePeriod;
      retryGracePeriodState = STATE_SET;
    }

    private String describeCycle() {
      List<String> attributes = new ArrayList<>();
      if (checkIntervalState == STATE_CYCLE) attributes.add("checkInterval");
      if (retryGracePeriodState == STATE_CYCLE) attributes.add("retryGracePeriod");
      return "Cannot build WorkExecutorServiceConfig, attribute initializers form cycle " + attributes;
    }
  }

  private Duration computeCheckInterval() {
    return WorkExecutorServiceConfig.super.checkInterval();
  }

  private Duration computeRetryGracePeriod() {
    return WorkExecutorServiceConfig.super.retryGracePeriod();
  }

  /**
   * @return The computed-at-construction value of the {@code checkInterval} attribute
   */
  @JsonProperty("checkInterval")
  @Override
  public Duration checkInterval() {
    LazyInit shim = this.lazyInit;
    return shim != null
        ? shim.initCheckInterval()
        : this.checkInterval;
  }

  /**
   * @return The computed-at-construction value of the {@code retryGracePeriod} attribute
   */
  @JsonProperty("retryGracePeriod")
  @Override
  public Duration retryGracePeriod() {
    LazyInit shim = this.lazyInit;
    return shim != null
        ? shim.initRetryGracePeriod()
        : this.retryGracePeriod;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WorkExecutorServiceConfig#checkInterval() checkInterval} attribute.
   * A value strict equality check (identity for reference types, equality for primitive types) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for checkInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWorkExecutorServiceConfig withCheckInterval(Duration value) {
    if (this.checkInterval == value) return this;
    Duration newValue = Objects.requireNonNull(value, "checkInterval");
    return validate(new ImmutableWorkExecutorServiceConfig(newValue, this.retryGracePeriod));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WorkExecutorServiceConfig#retryGracePeriod() retryGracePeriod} attribute.
   * A value strict equality check (identity for reference types, equality for primitive types) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for retryGracePeriod
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWorkExecutorServiceConfig withRetryGracePeriod(Duration value) {
    if (this.retryGracePeriod == value) return this;
    Duration newValue = Objects.requireNonNull(value, "retryGracePeriod");
    return validate(new ImmutableWorkExecutorServiceConfig(this.checkInterval, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableWorkExecutorServiceConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableWorkExecutorServiceConfig
        && equalTo((ImmutableWorkExecutorServiceConfig) another);
  }

  private boolean equalTo(ImmutableWorkExecutorServiceConfig another) {
    return checkInterval.equals(another.checkInterval)
        && retryGracePeriod.equals(another.retryGracePeriod);
  }

  /**
   * Computes a hash code from attributes: {@code checkInterval}, {@code retryGracePeriod}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + checkInterval.hashCode();
    h += (h << 5) + retryGracePeriod.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code WorkExecutorServiceConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("WorkExecutorServiceConfig")
        .omitNullValues()
        .add("checkInterval", checkInterval)
        .add("retryGracePeriod", retryGracePeriod)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link WorkExecutorServiceConfig} value. Uses accessors to get values to initialize the new immutable instance. If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable WorkExecutorServiceConfig instance
   */
  public static ImmutableWorkExecutorServiceConfig copyOf(WorkExecutorServiceConfig instance) {
    if (instance instanceof ImmutableWorkExecutorServiceConfig) {
      return (ImmutableWorkExecutorServiceConfig) instance;
    }
    return ImmutableWorkExecutorServiceConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableWorkExecutorServiceConfig ImmutableWorkExecutorServiceConfig}.
   * <pre>
   * ImmutableWorkExecutorServiceConfig.builder()
   *    .checkInterval(java.time.Duration) // optional {@link WorkExecutorServiceConfig#checkInterval() checkInterval}
   *    .retryGracePeriod(java.time.Duration) // optional {@link WorkExecutorServiceConfig#retryGracePeriod() retryGracePeriod}
   *    .build();
   * </pre>
   * @return A new ImmutableWorkExecutorServiceConfig builder
   */
  public static ImmutableWorkExecutorServiceConfig.Builder builder() {
    return new ImmutableWorkExecutorServiceConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableWorkExecutorServiceConfig ImmutableWorkExecutorServiceConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "WorkExecutorServiceConfig",
      generator = "Immutables"
  )
  @NotThreadSafe
  public static final class Builder implements WorkExecutorServiceConfig.Builder {
    private @Nullable Duration checkInterval;
    private @Nullable Duration retryGracePeriod;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code WorkExecutorServiceConfig} instance.
     * <em>Regular attribute values will be replaced with those from the given instance.</em>
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(WorkExecutorServiceConfig instance) {
      Objects.requireNonNull(instance, "instance");
      checkInterval(instance.checkInterval());
      retryGracePeriod(instance.retryGracePeriod());
      return this;
    }

    /**
     * Initializes the value for the {@link WorkExecutorServiceConfig#checkInterval() checkInterval} attribute.
     * @param checkInterval The value for checkInterval 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("checkInterval")
    @CanIgnoreReturnValue 
    public final Builder checkInterval(Duration checkInterval) {
      this.checkInterval = Objects.requireNonNull(checkInterval, "checkInterval");
      return this;
    }

    /**
     * Initializes the value for the {@link WorkExecutorServiceConfig#retryGracePeriod() retryGracePeriod} attribute.
     * @param retryGracePeriod The value for retryGracePeriod 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("retryGracePeriod")
    @CanIgnoreReturnValue 
    public final Builder retryGracePeriod(Duration retryGracePeriod) {
      this.retryGracePeriod = Objects.requireNonNull(retryGracePeriod, "retryGracePeriod");
      return this;
    }

    /**
     * Clears the values of all attributes of this builder.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public Builder clear() {
      checkInterval = null;
      retryGracePeriod = null;
      return this;
    }

    /**
     * Builds a new {@link ImmutableWorkExecutorServiceConfig ImmutableWorkExecutorServiceConfig}.
     * @return An immutable instance of WorkExecutorServiceConfig
     */
    public ImmutableWorkExecutorServiceConfig build() {
      return validate(new ImmutableWorkExecutorServiceConfig(this));
    }

    @Override
    public ImmutableValue buildValue() {
      return build();
    }
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(
      from = "WorkExecutorServiceConfig",
      generator = "Immutables"
  )
  static final class Json implements WorkExecutorServiceConfig {
    @Nullable Duration checkInterval;
    @Nullable Duration retryGracePeriod;

    @JsonProperty("checkInterval")
    public void setCheckInterval(Duration checkInterval) {
      this.checkInterval = checkInterval;
    }

    @JsonProperty("retryGracePeriod")
    public void setRetryGracePeriod(Duration retryGracePeriod) {
      this.retryGracePeriod = retryGracePeriod;
    }

    @Override
    public Duration checkInterval() { throw new UnsupportedOperationException(); }

    @Override
    public Duration retryGracePeriod() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableWorkExecutorServiceConfig fromJson(Json json) {
    ImmutableWorkExecutorServiceConfig.Builder builder = ImmutableWorkExecutorServiceConfig.builder();
    if (json.checkInterval != null) {
      builder.checkInterval(json.checkInterval);
    }
    if (json.retryGracePeriod != null) {
      builder.retryGracePeriod(json.retryGracePeriod);
    }
    return builder.build();
  }

  private static final ImmutableWorkExecutorServiceConfig DEFAULT_INSTANCE = validate(new ImmutableWorkExecutorServiceConfig());

  /**
   * Returns the default instance initialized with default values for attributes.
   * @return The default immutable instance
   */
  public static ImmutableWorkExecutorServiceConfig getDefaultInstance() {return DEFAULT_INSTANCE;}

  private static ImmutableWorkExecutorServiceConfig validate(ImmutableWorkExecutorServiceConfig instance) {
    return DEFAULT_INSTANCE != null && DEFAULT_INSTANCE.equalTo(instance) ? DEFAULT_INSTANCE : instance;
  }
}
