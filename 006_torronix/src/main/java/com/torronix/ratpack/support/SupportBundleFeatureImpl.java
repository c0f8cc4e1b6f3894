package com.torronix.ratpack.support;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.torronix.enterprise.config.ConfigValue;
import com.torronix.nullability.Nullable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "SupportBundleFeature", generator = "Immutables")
@SuppressFBWarnings
public final class SupportBundleFeatureImpl {
  private SupportBundleFeatureImpl() {}

  @Generated(from = "SupportBundleFeature.Config", generator = "Immutables")
  @Immutable
  @CheckReturnValue
  public static final class ConfigImpl implements SupportBundleFeature.Config {
    @Nullable private final String key;
    @Nullable private final String uri;

    private ConfigImpl(@Nullable String key, @Nullable String uri) {
      this.key = key;
      this.uri = uri;
    }

    /**
     * @return the value of the {@code key} attribute
     */
    @JsonProperty("key")
    @Override
    public @Nullable String getKey() {
      return key;
    }

    /**
     * @return the value of the {@code uri} attribute
     */
    @JsonProperty("uri")
    @Override
    public @Nullable String getUri() {
      return uri;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link SupportBundleFeature.Config#getKey() key} attribute.
     * A value strict-equals to the current value will return {@code this} instance.
     * This instance will not be modifed.
     * @param value A new value for key (can be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ConfigImpl withKey(@Nullable String value) {
      if (Objects.equals(this.key, value)) return this;
      return new ConfigImpl(value, this.uri);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link SupportBundleFeature.Config#getUri() uri} attribute.
     * A value strict-equals to the current value will return {@code this} instance.
     * This instance will not be modifed.
     * @param value A new value for uri (can be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ConfigImpl withUri(@Nullable String value) {
      if (Objects.equals(this.uri, value)) return this;
      return new ConfigImpl(this.key, value);
    }

    /**
     * This instance is equal to all instances of {@code ConfigImpl} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@javax.annotation.Nullable Object another) {
      if (this == another) return true;
      return another instanceof ConfigImpl
          && equalTo((ConfigImpl) another);
    }

    private boolean equalTo(ConfigImpl another) {
      return Objects.equals(key, another.key)
          && Objects.equals(uri, another.uri);
    }

    /**
     * Computes a hash code from attributes: {@code key}, {@code uri}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + Objects.hashCode(key);
      h += (h << 5) + Objects.hashCode(uri);
      return h;
    }

    /**
     * Prints the immutable value {@code Config} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper("Config")
          .omitNullValues()
          .add("key", key)
          .add("uri", uri)
          .toString();
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "SupportBundleFeature.Config", generator = "Immutables")
    static final class JsonConfig implements SupportBundleFeature.Config {
      @javax.annotation.Nullable String key;
      @javax.annotation.Nullable String uri;
      JsonConfig() {
      }
      @JsonProperty("key")
      public void setKey(@Nullable String key) {
        this.key = key;
      }
      @JsonProperty("uri")
      public void setUri(@Nullable String uri) {
        this.uri = uri;
      }
      @Override
      public String getKey() { throw new UnsupportedOperationException(); }
      @Override
      public String getUri() { throw new UnsupportedOperationException(); }
    }

    /**
     * Construct an immutable instance from {@code JsonConfig} instance. Notice, that this method uses
     * lenient construction to be able to construct partially built values.
     * @param json JSON-bind-compatible data-transfer object
     * @return immutable object
     * @deprecated This is the method used by the <em>Jackson</em> infrastructure to create immutable object. Do not use directly it, object instance might be instantiated in an unfinished and uninitialized state
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ConfigImpl fromJson(JsonConfig json) {
      ConfigBuilder builder = ConfigImpl.builder();
      if (json.key != null) {
        builder.setKey(json.key);
      }
      if (json.uri != null) {
        builder.setUri(json.uri);
      }
      return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link SupportBundleFeature.Config} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Config instance
     */
    public static ConfigImpl copyOf(SupportBundleFeature.Config instance) {
      if (instance instanceof ConfigImpl) {
        return (ConfigImpl) instance;
      }
      return ConfigImpl.builder()
          .from(instance)
          .build();
    }

    /**
     * Creates a builder for {@link ConfigImpl Config}.
     * @return A new Config builder
     */
    public static ConfigBuilder builder() {
      return new ConfigBuilder();
    }

    /**
     * Builds instances of type {@link ConfigImpl Config}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "SupportBundleFeature.Config", generator = "Immutables")
    @NotThreadSafe
    public static final class ConfigBuilder implements SupportBundleFeature.Config.ConfigBuilderBase {
      @javax.annotation.Nullable private String key;
      @javax.annotation.Nullable private String uri;

      private ConfigBuilder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code SupportBundleFeature.Config} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @CanIgnoreReturnValue
      public final ConfigBuilder from(SupportBundleFeature.Config instance) {
        Objects.requireNonNull(instance, "instance");
        String keyValue = instance.getKey();
        if (keyValue != null) {
          setKey(keyValue);
        }
        String uriValue = instance.getUri();
        if (uriValue != null) {
          setUri(uriValue);
        }
        return this;
      }

      /**
       * Initializes the value for the {@link SupportBundleFeature.Config#getKey() key} attribute.
       * @param key The value for key (can be {@code null})
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("key")
      @CanIgnoreReturnValue
      public final ConfigBuilder setKey(@Nullable String key) {
        this.key = key;
        return this;
      }

      /**
       * Initializes the value for the {@link SupportBundleFeature.Config#getUri() uri} attribute.
       * @param uri The value for uri (can be {@code null})
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("uri")
      @CanIgnoreReturnValue
      public final ConfigBuilder setUri(@Nullable String uri) {
        this.uri = uri;
        return this;
      }

      /**
       * Builds a new {@link ConfigImpl Config}.
       * @return An immutable instance of Config
       */
      public ConfigImpl build() {
        return new ConfigImpl(key, uri);
      }

      @Override
      public ConfigValue buildValue() {
        return build();
      }
    }
  }
}
