package com.torronix.ratpack.workexec;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.torronix.enterprise.value.ImmutableValue;
import com.torronix.ratpack.concurrency.CancellationToken;

@Generated(
    from = "WorkExecutionConfig",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@edu.umd.cs.findbugs.annotations.SuppressFBWarnings
@javax.annotation.concurrent.Immutable
public final class ImmutableWorkExecutionConfig implements WorkExecutionConfig {
  private final CancellationToken cancellationToken;

  private ImmutableWorkExecutionConfig() {
    this.cancellationToken = Objects.requireNonNull(WorkExecutionConfig.super.cancellationToken(), "cancellationToken");
  }

  private ImmutableWorkExecutionConfig(ImmutableWorkExecutionConfig.Builder builder) {
    this.cancellationToken = builder.cancellationToken != null
        ? builder.cancellationToken
        : Objects.requireNonNull(WorkExecutionConfig.super.cancellationToken(), "cancellationToken");
  }

  private ImmutableWorkExecutionConfig(CancellationToken cancellationToken) {
    this.cancellationToken = cancellationToken;
  }

  /**
   * @return The value of the {@code cancellationToken} attribute
   */
  @JsonProperty("cancellationToken")
  @Override
  public CancellationToken cancellationToken() {
    return cancellationToken;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WorkExecutionConfig#cancellationToken() cancellationToken} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cancellationToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWorkExecutionConfig withCancellationToken(CancellationToken value) {
    if (this.cancellationToken == value) return this;
    CancellationToken newValue = Objects.requireNonNull(value, "cancellationToken");
    return validate(new ImmutableWorkExecutionConfig(newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableWorkExecutionConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableWorkExecutionConfig
        && equalTo((ImmutableWorkExecutionConfig) another);
  }

  private boolean equalTo(ImmutableWorkExecutionConfig another) {
    return cancellationToken.equals(another.cancellationToken);
  }

  /**
   * Computes a hash code from attributes: {@code cancellationToken}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + cancellationToken.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code WorkExecutionConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("WorkExecutionConfig")
        .omitNullValues()
        .add("cancellationToken", cancellationToken)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link WorkExecutionConfig} value. Uses accessors to get values to initialize the new immutable instance. If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable WorkExecutionConfig instance
   */
  public static ImmutableWorkExecutionConfig copyOf(WorkExecutionConfig instance) {
    if (instance instanceof ImmutableWorkExecutionConfig) {
      return (ImmutableWorkExecutionConfig) instance;
    }
    return ImmutableWorkExecutionConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableWorkExecutionConfig ImmutableWorkExecutionConfig}.
   * <pre>
   * ImmutableWorkExecutionConfig.builder()
   *    .cancellationToken(com.torronix.ratpack.concurrency.CancellationToken) // optional {@link WorkExecutionConfig#cancellationToken() cancellationToken}
   *    .build();
   * </pre>
   * @return A new ImmutableWorkExecutionConfig builder
   */
  public static ImmutableWorkExecutionConfig.Builder builder() {
    return new ImmutableWorkExecutionConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableWorkExecutionConfig ImmutableWorkExecutionConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "WorkExecutionConfig",
      generator = "Immutables"
  )
  @NotThreadSafe
  public static final class Builder implements WorkExecutionConfig.Builder {
    private @Nullable CancellationToken cancellationToken;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code WorkExecutionConfig} instance.
     * <em>Regular attribute values will be replaced with those from the given instance.</em>
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(WorkExecutionConfig instance) {
      Objects.requireNonNull(instance, "instance");
      cancellationToken(instance.cancellationToken());
      return this;
    }

    /**
     * Initializes the value for the {@link WorkExecutionConfig#cancellationToken() cancellationToken} attribute.
     * @param cancellationToken The value for cancellationToken
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("cancellationToken")
    @CanIgnoreReturnValue
    public final Builder cancellationToken(CancellationToken cancellationToken) {
      this.cancellationToken = Objects.requireNonNull(cancellationToken, "cancellationToken");
      return this;
    }

    /**
     * Clears the values of all attributes of this builder.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public Builder clear() {
      cancellationToken = null;
      return this;
    }

    /**
     * Builds a new {@link ImmutableWorkExecutionConfig ImmutableWorkExecutionConfig}.
     * @return An immutable instance of WorkExecutionConfig
     */
    public ImmutableWorkExecutionConfig build() {
      return validate(new ImmutableWorkExecutionConfig(this));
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
      from = "WorkExecutionConfig",
      generator = "Immutables"
  )
  static final class Json implements WorkExecutionConfig {
    @Nullable CancellationToken cancellationToken;

    @JsonProperty("cancellationToken")
    public void setCancellationToken(CancellationToken cancellationToken) {
      this.cancellationToken = cancellationToken;
    }

    @Override
    public CancellationToken cancellationToken() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableWorkExecutionConfig fromJson(Json json) {
    ImmutableWorkExecutionConfig.Builder builder = ImmutableWorkExecutionConfig.builder();
    if (json.cancellationToken != null) {
      builder.cancellationToken(json.cancellationToken);
    }
    return builder.build();
  }

  private static final ImmutableWorkExecutionConfig DEFAULT_INSTANCE = validate(new ImmutableWorkExecutionConfig());

  /**
   * Returns the default instance initialized with default values for attributes.
   * @return The default immutable instance
   */
  public static ImmutableWorkExecutionConfig getDefaultInstance() {return DEFAULT_INSTANCE;}

  private static ImmutableWorkExecutionConfig validate(ImmutableWorkExecutionConfig instance) {
    return DEFAULT_INSTANCE != null && DEFAULT_INSTANCE.equalTo(instance) ? DEFAULT_INSTANCE : instance;
  }
}
