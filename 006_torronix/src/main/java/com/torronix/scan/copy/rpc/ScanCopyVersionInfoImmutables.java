package com.torronix.scan.copy.rpc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "ScanCopyVersionInfo_1", generator = "Immutables")
@SuppressFBWarnings
public final class ScanCopyVersionInfoImmutables {
  private ScanCopyVersionInfoImmutables() {}

  /**
   * Immutable implementation of {@link ScanCopyVersionInfo_1.Request}.
   * <p>
   * Use the builder to create immutable instances:
   * {@code RequestImpl.builder()}.
   */
  @CheckReturnValue
  @Generated(from = "ScanCopyVersionInfo_1.Request", generator = "Immutables")
  @Immutable
  public static final class RequestImpl implements ScanCopyVersionInfo_1.Request {
    private RequestImpl(RequestImpl.RequestBuilder builder) {
    }
    
    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof RequestImpl
          && equalTo((RequestImpl) another);
    }
    
    private boolean equalTo(RequestImpl another) {
      return true;
    }
    
    /**
     * Returns a constant hash code value.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      return 0;
    }
    
    /**
     * Prints the immutable value {@code Request}.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "Request{"
          + "}";
    }
    
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "ScanCopyVersionInfo_1.Request", generator = "Immutables")
    static final class RequestJson implements ScanCopyVersionInfo_1.Request {
    }
    
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static RequestImpl fromJson(RequestJson json) {
      RequestImpl.RequestBuilder builder = RequestImpl.builder();
      return builder.build();
    }
    
    /**
     * Creates an immutable copy of a {@link ScanCopyVersionInfo_1.Request} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Request instance
     */
    public static RequestImpl copyOf(ScanCopyVersionInfo_1.Request instance) {
      if (instance instanceof RequestImpl) {
        return (RequestImpl) instance;
      }
      return RequestImpl.builder()
          .mergeFrom(instance)
          .build();
    }
    
    /**
     * Creates a builder for {@link RequestImpl RequestImpl}.
     * <pre>
     * RequestImpl.builder()
     *    .build();
     * </pre>
     * @return A new RequestImpl builder
     */
    public static RequestImpl.RequestBuilder builder() {
      return new RequestImpl.RequestBuilder();
    }
    
    /**
     * Builds instances of type {@link RequestImpl RequestImpl}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code RequestBuilder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "ScanCopyVersionInfo_1.Request", generator = "Immutables")
    @NotThreadSafe
    public static final class RequestBuilder implements ScanCopyVersionInfo_1.Request.Builder {
      
      private RequestBuilder() {
      }
      
      /**
       * Fill a builder with attribute values from the provided {@code Request} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * Collection elements and entries will be added, not replaced.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @CanIgnoreReturnValue 
      public final RequestImpl.RequestBuilder mergeFrom(ScanCopyVersionInfo_1.Request instance) {
        Objects.requireNonNull(instance, "instance");
        return this;
      }
      
      /**
       * Builds a new {@link RequestImpl RequestImpl}.
       * @return An immutable instance of Request
       */
      public RequestImpl build() {
        return new RequestImpl(this);
      }
      
      // Builds the value through the shared builder interface.
      @Override
      public com.torronix.enterprise.model.Value buildValue() {
        return build();
      }
    }
  }
  
  /**
   * Immutable implementation of {@link ScanCopyVersionInfo_1.Response}.
   * <p>
   * Use the builder to create immutable instances:
   * {@code ResponseImpl.builder()}.
   */
  @CheckReturnValue
  @Generated(from = "ScanCopyVersionInfo_1.Response", generator = "Immutables")
  @Immutable
  public static final class ResponseImpl implements ScanCopyVersionInfo_1.Response {
    private final ScanCopyVersionInfo_1.EndpointInfo versionEndpointInfo;
    private final ScanCopyVersionInfo_1.EndpointInfo copyInEndpointInfo;
    private final ScanCopyVersionInfo_1.EndpointInfo copyOutEndpointInfo;
    private final ScanCopyVersionInfo_1.EndpointInfo copyListEndpointInfo;
    private final ScanCopyVersionInfo_1.EndpointInfo deletionPointEndpointInfo;
    
    private ResponseImpl(
        ScanCopyVersionInfo_1.EndpointInfo versionEndpointInfo,
        ScanCopyVersionInfo_1.EndpointInfo copyInEndpointInfo,
        ScanCopyVersionInfo_1.EndpointInfo copyOutEndpointInfo,
        ScanCopyVersionInfo_1.EndpointInfo copyListEndpointInfo,
        ScanCopyVersionInfo_1.EndpointInfo deletionPointEndpointInfo) {
      this.versionEndpointInfo = versionEndpointInfo;
      this.copyInEndpointInfo = copyInEndpointInfo;
      this.copyOutEndpointInfo = copyOutEndpointInfo;
      this.copyListEndpointInfo = copyListEndpointInfo;
      this.deletionPointEndpointInfo = deletionPointEndpointInfo;
    }
    
    /**
     * @return The value of the {@code versionEndpointInfo} attribute
     */
    @JsonProperty("versionEndpointInfo")
    @Override
    public ScanCopyVersionInfo_1.EndpointInfo getVersionEndpointInfo() {
      return versionEndpointInfo;
    }
    
    /**
     * @return The value of the {@code copyInEndpointInfo} attribute
     */
    @JsonProperty("copyInEndpointInfo")
    @Override
    public ScanCopyVersionInfo_1.EndpointInfo getCopyInEndpointInfo() {
      return copyInEndpointInfo;
    }
    
    /**
     * @return The value of the {@code copyOutEndpointInfo} attribute
     */
    @JsonProperty("copyOutEndpointInfo")
    @Override
    public ScanCopyVersionInfo_1.EndpointInfo getCopyOutEndpointInfo() {
      return copyOutEndpointInfo;
    }
    
    /**
     * @return The value of the {@code copyListEndpointInfo} attribute
     */
    @JsonProperty("copyListEndpointInfo")
    @Override
    public ScanCopyVersionInfo_1.EndpointInfo getCopyListEndpointInfo() {
      return copyListEndpointInfo;
    }
    
    /**
     * @return The value of the {@code deletionPointEndpointInfo} attribute
     */
    @JsonProperty("deletionPointEndpointInfo")
    @Override
    public ScanCopyVersionInfo_1.EndpointInfo getDeletionPointEndpointInfo() {
      return deletionPointEndpointInfo;
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.Response#getVersionEndpointInfo() versionEndpointInfo} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for versionEndpointInfo
     * @return A modified copy of the {@code this} object
     */
    public final ResponseImpl withVersionEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo value) {
      if (this.versionEndpointInfo == value) return this;
      ScanCopyVersionInfo_1.EndpointInfo newValue = Objects.requireNonNull(value, "versionEndpointInfo");
      return new ResponseImpl(
          newValue,
          this.copyInEndpointInfo,
          this.copyOutEndpointInfo,
          this.copyListEndpointInfo,
          this.deletionPointEndpointInfo);
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.Response#getCopyInEndpointInfo() copyInEndpointInfo} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for copyInEndpointInfo
     * @return A modified copy of the {@code this} object
     */
    public final ResponseImpl withCopyInEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo value) {
      if (this.copyInEndpointInfo == value) return this;
      ScanCopyVersionInfo_1.EndpointInfo newValue = Objects.requireNonNull(value, "copyInEndpointInfo");
      return new ResponseImpl(
          this.versionEndpointInfo,
          newValue,
          this.copyOutEndpointInfo,
          this.copyListEndpointInfo,
          this.deletionPointEndpointInfo);
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.Response#getCopyOutEndpointInfo() copyOutEndpointInfo} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for copyOutEndpointInfo
     * @return A modified copy of the {@code this} object
     */
    public final ResponseImpl withCopyOutEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo value) {
      if (this.copyOutEndpointInfo == value) return this;
      ScanCopyVersionInfo_1.EndpointInfo newValue = Objects.requireNonNull(value, "copyOutEndpointInfo");
      return new ResponseImpl(
          this.versionEndpointInfo,
          this.copyInEndpointInfo,
          newValue,
          this.copyListEndpointInfo,
          this.deletionPointEndpointInfo);
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.Response#getCopyListEndpointInfo() copyListEndpointInfo} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for copyListEndpointInfo
     * @return A modified copy of the {@code this} object
     */
    public final ResponseImpl withCopyListEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo value) {
      if (this.copyListEndpointInfo == value) return this;
      ScanCopyVersionInfo_1.EndpointInfo newValue = Objects.requireNonNull(value, "copyListEndpointInfo");
      return new ResponseImpl(
          this.versionEndpointInfo,
          this.copyInEndpointInfo,
          this.copyOutEndpointInfo,
          newValue,
          this.deletionPointEndpointInfo);
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.Response#getDeletionPointEndpointInfo() deletionPointEndpointInfo} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for deletionPointEndpointInfo
     * @return A modified copy of the {@code this} object
     */
    public final ResponseImpl withDeletionPointEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo value) {
      if (this.deletionPointEndpointInfo == value) return this;
      ScanCopyVersionInfo_1.EndpointInfo newValue = Objects.requireNonNull(value, "deletionPointEndpointInfo");
      return new ResponseImpl(
          this.versionEndpointInfo,
          this.copyInEndpointInfo,
          this.copyOutEndpointInfo,
          this.copyListEndpointInfo,
          newValue);
    }
    
    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof ResponseImpl
          && equalTo((ResponseImpl) another);
    }
    
    private boolean equalTo(ResponseImpl another) {
      return versionEndpointInfo.equals(another.versionEndpointInfo)
          && copyInEndpointInfo.equals(another.copyInEndpointInfo)
          && copyOutEndpointInfo.equals(another.copyOutEndpointInfo)
          && copyListEndpointInfo.equals(another.copyListEndpointInfo)
          && deletionPointEndpointInfo.equals(another.deletionPointEndpointInfo);
    }
    
    /**
     * Computes a hash code from attributes: {@code versionEndpointInfo}, {@code copyInEndpointInfo}, {@code copyOutEndpointInfo}, {@code copyListEndpointInfo}, {@code deletionPointEndpointInfo}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + versionEndpointInfo.hashCode();
      h += (h << 5) + copyInEndpointInfo.hashCode();
      h += (h << 5) + copyOutEndpointInfo.hashCode();
      h += (h << 5) + copyListEndpointInfo.hashCode();
      h += (h << 5) + deletionPointEndpointInfo.hashCode();
      return h;
    }
    
    /**
     * Prints the immutable value {@code Response} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper("Response")
          .omitNullValues()
          .add("versionEndpointInfo", versionEndpointInfo)
          .add("copyInEndpointInfo", copyInEndpointInfo)
          .add("copyOutEndpointInfo", copyOutEndpointInfo)
          .add("copyListEndpointInfo", copyListEndpointInfo)
          .add("deletionPointEndpointInfo", deletionPointEndpointInfo)
          .toString();
    }
    
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "ScanCopyVersionInfo_1.Response", generator = "Immutables")
    static final class ResponseJson implements ScanCopyVersionInfo_1.Response {
      @Nullable ScanCopyVersionInfo_1.EndpointInfo versionEndpointInfo;
      @Nullable ScanCopyVersionInfo_1.EndpointInfo copyInEndpointInfo;
      @Nullable ScanCopyVersionInfo_1.EndpointInfo copyOutEndpointInfo;
      @Nullable ScanCopyVersionInfo_1.EndpointInfo copyListEndpointInfo;
      @Nullable ScanCopyVersionInfo_1.EndpointInfo deletionPointEndpointInfo;
      
      @JsonProperty("versionEndpointInfo")
      public void setVersionEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo versionEndpointInfo) {
        this.versionEndpointInfo = versionEndpointInfo;
      }
      
      @JsonProperty("copyInEndpointInfo")
      public void setCopyInEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo copyInEndpointInfo) {
        this.copyInEndpointInfo = copyInEndpointInfo;
      }
      
      @JsonProperty("copyOutEndpointInfo")
      public void setCopyOutEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo copyOutEndpointInfo) {
        this.copyOutEndpointInfo = copyOutEndpointInfo;
      }
      
      @JsonProperty("copyListEndpointInfo")
      public void setCopyListEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo copyListEndpointInfo) {
        this.copyListEndpointInfo = copyListEndpointInfo;
      }
      
      @JsonProperty("deletionPointEndpointInfo")
      public void setDeletionPointEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo deletionPointEndpointInfo) {
        this.deletionPointEndpointInfo = deletionPointEndpointInfo;
      }
      
      @Override
      public ScanCopyVersionInfo_1.EndpointInfo getVersionEndpointInfo() { throw new UnsupportedOperationException(); }
      
      @Override
      public ScanCopyVersionInfo_1.EndpointInfo getCopyInEndpointInfo() { throw new UnsupportedOperationException(); }
      
      @Override
      public ScanCopyVersionInfo_1.EndpointInfo getCopyOutEndpointInfo() { throw new UnsupportedOperationException(); }
      
      @Override
      public ScanCopyVersionInfo_1.EndpointInfo getCopyListEndpointInfo() { throw new UnsupportedOperationException(); }
      
      @Override
      public ScanCopyVersionInfo_1.EndpointInfo getDeletionPointEndpointInfo() { throw new UnsupportedOperationException(); }
    }
    
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ResponseImpl fromJson(ResponseJson json) {
      ResponseImpl.ResponseBuilder builder = ResponseImpl.builder();
      if (json.versionEndpointInfo != null) {
        builder.setVersionEndpointInfo(json.versionEndpointInfo);
      }
      if (json.copyInEndpointInfo != null) {
        builder.setCopyInEndpointInfo(json.copyInEndpointInfo);
      }
      if (json.copyOutEndpointInfo != null) {
        builder.setCopyOutEndpointInfo(json.copyOutEndpointInfo);
      }
      if (json.copyListEndpointInfo != null) {
        builder.setCopyListEndpointInfo(json.copyListEndpointInfo);
      }
      if (json.deletionPointEndpointInfo != null) {
        builder.setDeletionPointEndpointInfo(json.deletionPointEndpointInfo);
      }
      return builder.build();
    }
    
    /**
     * Creates an immutable copy of a {@link ScanCopyVersionInfo_1.Response} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Response instance
     */
    public static ResponseImpl copyOf(ScanCopyVersionInfo_1.Response instance) {
      if (instance instanceof ResponseImpl) {
        return (ResponseImpl) instance;
      }
      return ResponseImpl.builder()
          .mergeFrom(instance)
          .build();
    }
    
    /**
     * Creates a builder for {@link ResponseImpl ResponseImpl}.
     * <pre>
     * ResponseImpl.builder()
     *    .setVersionEndpointInfo(com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1.EndpointInfo) // required {@link ScanCopyVersionInfo_1.Response#getVersionEndpointInfo() versionEndpointInfo}
     *    .setCopyInEndpointInfo(com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1.EndpointInfo) // required {@link ScanCopyVersionInfo_1.Response#getCopyInEndpointInfo() copyInEndpointInfo}
     *    .setCopyOutEndpointInfo(com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1.EndpointInfo) // required {@link ScanCopyVersionInfo_1.Response#getCopyOutEndpointInfo() copyOutEndpointInfo}
     *    .setCopyListEndpointInfo(com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1.EndpointInfo) // required {@link ScanCopyVersionInfo_1.Response#getCopyListEndpointInfo() copyListEndpointInfo}
     *    .setDeletionPointEndpointInfo(com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1.EndpointInfo) // required {@link ScanCopyVersionInfo_1.Response#getDeletionPointEndpointInfo() deletionPointEndpointInfo}
     *    .build();
     * </pre>
     * @return A new ResponseImpl builder
     */
    public static ResponseImpl.ResponseBuilder builder() {
      return new ResponseImpl.ResponseBuilder();
    }
    
    /**
     * Builds instances of type {@link ResponseImpl ResponseImpl}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code ResponseBuilder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "ScanCopyVersionInfo_1.Response", generator = "Immutables")
    @NotThreadSafe
    public static final class ResponseBuilder implements ScanCopyVersionInfo_1.Response.Builder {
      private static final long INIT_BIT_VERSION_ENDPOINT_INFO = 0x1L;
      private static final long INIT_BIT_COPY_IN_ENDPOINT_INFO = 0x2L;
      private static final long INIT_BIT_COPY_OUT_ENDPOINT_INFO = 0x4L;
      private static final long INIT_BIT_COPY_LIST_ENDPOINT_INFO = 0x8L;
      private static final long INIT_BIT_DELETION_POINT_ENDPOINT_INFO = 0x10L;
      private long initBits = 0x1fL;
      
      private @Nullable ScanCopyVersionInfo_1.EndpointInfo versionEndpointInfo;
      private @Nullable ScanCopyVersionInfo_1.EndpointInfo copyInEndpointInfo;
      private @Nullable ScanCopyVersionInfo_1.EndpointInfo copyOutEndpointInfo;
      private @Nullable ScanCopyVersionInfo_1.EndpointInfo copyListEndpointInfo;
      private @Nullable ScanCopyVersionInfo_1.EndpointInfo deletionPointEndpointInfo;
      
      private ResponseBuilder() {
      }
      
      /**
       * Fill a builder with attribute values from the provided {@code Response} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @CanIgnoreReturnValue 
      public final ResponseImpl.ResponseBuilder mergeFrom(ScanCopyVersionInfo_1.Response instance) {
        Objects.requireNonNull(instance, "instance");
        setVersionEndpointInfo(instance.getVersionEndpointInfo());
        setCopyInEndpointInfo(instance.getCopyInEndpointInfo());
        setCopyOutEndpointInfo(instance.getCopyOutEndpointInfo());
        setCopyListEndpointInfo(instance.getCopyListEndpointInfo());
        setDeletionPointEndpointInfo(instance.getDeletionPointEndpointInfo());
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.Response#getVersionEndpointInfo() versionEndpointInfo} attribute.
       * @param versionEndpointInfo The value for versionEndpointInfo 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("versionEndpointInfo")
      @CanIgnoreReturnValue 
      public final ResponseImpl.ResponseBuilder setVersionEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo versionEndpointInfo) {
        this.versionEndpointInfo = Objects.requireNonNull(versionEndpointInfo, "versionEndpointInfo");
        initBits &= ~INIT_BIT_VERSION_ENDPOINT_INFO;
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.Response#getCopyInEndpointInfo() copyInEndpointInfo} attribute.
       * @param copyInEndpointInfo The value for copyInEndpointInfo 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("copyInEndpointInfo")
      @CanIgnoreReturnValue 
      public final ResponseImpl.ResponseBuilder setCopyInEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo copyInEndpointInfo) {
        this.copyInEndpointInfo = Objects.requireNonNull(copyInEndpointInfo, "copyInEndpointInfo");
        initBits &= ~INIT_BIT_COPY_IN_ENDPOINT_INFO;
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.Response#getCopyOutEndpointInfo() copyOutEndpointInfo} attribute.
       * @param copyOutEndpointInfo The value for copyOutEndpointInfo 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("copyOutEndpointInfo")
      @CanIgnoreReturnValue 
      public final ResponseImpl.ResponseBuilder setCopyOutEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo copyOutEndpointInfo) {
        this.copyOutEndpointInfo = Objects.requireNonNull(copyOutEndpointInfo, "copyOutEndpointInfo");
        initBits &= ~INIT_BIT_COPY_OUT_ENDPOINT_INFO;
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.Response#getCopyListEndpointInfo() copyListEndpointInfo} attribute.
       * @param copyListEndpointInfo The value for copyListEndpointInfo 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("copyListEndpointInfo")
      @CanIgnoreReturnValue 
      public final ResponseImpl.ResponseBuilder setCopyListEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo copyListEndpointInfo) {
        this.copyListEndpointInfo = Objects.requireNonNull(copyListEndpointInfo, "copyListEndpointInfo");
        initBits &= ~INIT_BIT_COPY_LIST_ENDPOINT_INFO;
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.Response#getDeletionPointEndpointInfo() deletionPointEndpointInfo} attribute.
       * @param deletionPointEndpointInfo The value for deletionPointEndpointInfo 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("deletionPointEndpointInfo")
      @CanIgnoreReturnValue 
      public final ResponseImpl.ResponseBuilder setDeletionPointEndpointInfo(ScanCopyVersionInfo_1.EndpointInfo deletionPointEndpointInfo) {
        this.deletionPointEndpointInfo = Objects.requireNonNull(deletionPointEndpointInfo, "deletionPointEndpointInfo");
        initBits &= ~INIT_BIT_DELETION_POINT_ENDPOINT_INFO;
        return this;
      }
      
      /**
       * Builds a new {@link ResponseImpl ResponseImpl}.
       * @return An immutable instance of Response
       * @throws java.lang.IllegalStateException if any required attributes are missing
       */
      public ResponseImpl build() {
        if (initBits != 0) {
          throw new IllegalStateException(formatRequiredAttributesMessage());
        }
        return new ResponseImpl(
            versionEndpointInfo,
            copyInEndpointInfo,
            copyOutEndpointInfo,
            copyListEndpointInfo,
            deletionPointEndpointInfo);
      }
      
      private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<String>();
        if ((initBits & INIT_BIT_VERSION_ENDPOINT_INFO) != 0) attributes.add("versionEndpointInfo");
        if ((initBits & INIT_BIT_COPY_IN_ENDPOINT_INFO) != 0) attributes.add("copyInEndpointInfo");
        if ((initBits & INIT_BIT_COPY_OUT_ENDPOINT_INFO) != 0) attributes.add("copyOutEndpointInfo");
        if ((initBits & INIT_BIT_COPY_LIST_ENDPOINT_INFO) != 0) attributes.add("copyListEndpointInfo");
        if ((initBits & INIT_BIT_DELETION_POINT_ENDPOINT_INFO) != 0) attributes.add("deletionPointEndpointInfo");
        return "Cannot build Response, some of required attributes are not set " + attributes;
      }
      
      // Builds the value through the shared builder interface.
      @Override
      public com.torronix.enterprise.model.Value buildValue() {
        return build();
      }
    }
  }
  
  /**
   * Immutable implementation of {@link ScanCopyVersionInfo_1.EndpointInfo}.
   * <p>
   * Use the builder to create immutable instances:
   * {@code EndpointInfoImpl.builder()}.
   */
  @CheckReturnValue
  @Generated(from = "ScanCopyVersionInfo_1.EndpointInfo", generator = "Immutables")
  @Immutable
  public static final class EndpointInfoImpl implements ScanCopyVersionInfo_1.EndpointInfo {
    private final int minVersion;
    private final int maxVersion;
    private final boolean isAnonymousAllowed;
    
    private EndpointInfoImpl(int minVersion, int maxVersion, boolean isAnonymousAllowed) {
      this.minVersion = minVersion;
      this.maxVersion = maxVersion;
      this.isAnonymousAllowed = isAnonymousAllowed;
    }
    
    /**
     * @return The value of the {@code minVersion} attribute
     */
    @JsonProperty("minVersion")
    @Override
    public int getMinVersion() {
      return minVersion;
    }
    
    /**
     * @return The value of the {@code maxVersion} attribute
     */
    @JsonProperty("maxVersion")
    @Override
    public int getMaxVersion() {
      return maxVersion;
    }
    
    /**
     * @return The value of the {@code isAnonymousAllowed} attribute
     */
    @JsonProperty("isAnonymousAllowed")
    @Override
    public boolean isAnonymousAllowed() {
      return isAnonymousAllowed;
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.EndpointInfo#getMinVersion() minVersion} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for minVersion
     * @return A modified copy of the {@code this} object
     */
    public final EndpointInfoImpl withMinVersion(int value) {
      if (this.minVersion == value) return this;
      return new EndpointInfoImpl(value, this.maxVersion, this.isAnonymousAllowed);
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.EndpointInfo#getMaxVersion() maxVersion} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for maxVersion
     * @return A modified copy of the {@code this} object
     */
    public final EndpointInfoImpl withMaxVersion(int value) {
      if (this.maxVersion == value) return this;
      return new EndpointInfoImpl(this.minVersion, value, this.isAnonymousAllowed);
    }
    
    /**
     * Copy the current immutable object by setting a value for the {@link ScanCopyVersionInfo_1.EndpointInfo#isAnonymousAllowed() isAnonymousAllowed} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for isAnonymousAllowed
     * @return A modified copy of the {@code this} object
     */
    public final EndpointInfoImpl withAnonymousAllowed(boolean value) {
      if (this.isAnonymousAllowed == value) return this;
      return new EndpointInfoImpl(this.minVersion, this.maxVersion, value);
    }
    
    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof EndpointInfoImpl
          && equalTo((EndpointInfoImpl) another);
    }
    
    private boolean equalTo(EndpointInfoImpl another) {
      return minVersion == another.minVersion
          && maxVersion == another.maxVersion
          && isAnonymousAllowed == another.isAnonymousAllowed;
    }
    
    /**
     * Computes a hash code from attributes: {@code minVersion}, {@code maxVersion}, {@code isAnonymousAllowed}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      int h = 5381;
      h += (h << 5) + minVersion;
      h += (h << 5) + maxVersion;
      h += (h << 5) + Booleans.hashCode(isAnonymousAllowed);
      return h;
    }
    
    /**
     * Prints the immutable value {@code EndpointInfo} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper("EndpointInfo")
          .omitNullValues()
          .add("minVersion", minVersion)
          .add("maxVersion", maxVersion)
          .add("isAnonymousAllowed", isAnonymousAllowed)
          .toString();
    }
    
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "ScanCopyVersionInfo_1.EndpointInfo", generator = "Immutables")
    static final class EndpointInfoJson implements ScanCopyVersionInfo_1.EndpointInfo {
      int minVersion;
      boolean minVersionSet;
      int maxVersion;
      boolean maxVersionSet;
      boolean isAnonymousAllowed;
      boolean isAnonymousAllowedSet;
      
      @JsonProperty("minVersion")
      public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
        this.minVersionSet = true;
      }
      
      @JsonProperty("maxVersion")
      public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
        this.maxVersionSet = true;
      }
      
      @JsonProperty("isAnonymousAllowed")
      public void setAnonymousAllowed(boolean isAnonymousAllowed) {
        this.isAnonymousAllowed = isAnonymousAllowed;
        this.isAnonymousAllowedSet = true;
      }
      
      @Override
      public int getMinVersion() { throw new UnsupportedOperationException(); }
      
      @Override
      public int getMaxVersion() { throw new UnsupportedOperationException(); }
      
      @Override
      public boolean isAnonymousAllowed() { throw new UnsupportedOperationException(); }
    }
    
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static EndpointInfoImpl fromJson(EndpointInfoJson json) {
      EndpointInfoImpl.EndpointInfoBuilder builder = EndpointInfoImpl.builder();
      if (json.minVersionSet) {
        builder.setMinVersion(json.minVersion);
      }
      if (json.maxVersionSet) {
        builder.setMaxVersion(json.maxVersion);
      }
      if (json.isAnonymousAllowedSet) {
        builder.setAnonymousAllowed(json.isAnonymousAllowed);
      }
      return builder.build();
    }
    
    /**
     * Creates an immutable copy of a {@link ScanCopyVersionInfo_1.EndpointInfo} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable EndpointInfo instance
     */
    public static EndpointInfoImpl copyOf(ScanCopyVersionInfo_1.EndpointInfo instance) {
      if (instance instanceof EndpointInfoImpl) {
        return (EndpointInfoImpl) instance;
      }
      return EndpointInfoImpl.builder()
          .mergeFrom(instance)
          .build();
    }
    
    /**
     * Creates a builder for {@link EndpointInfoImpl EndpointInfoImpl}.
     * <pre>
     * EndpointInfoImpl.builder()
     *    .setMinVersion(int) // required {@link ScanCopyVersionInfo_1.EndpointInfo#getMinVersion() minVersion}
     *    .setMaxVersion(int) // required {@link ScanCopyVersionInfo_1.EndpointInfo#getMaxVersion() maxVersion}
     *    .setAnonymousAllowed(boolean) // required {@link ScanCopyVersionInfo_1.EndpointInfo#isAnonymousAllowed() isAnonymousAllowed}
     *    .build();
     * </pre>
     * @return A new EndpointInfoImpl builder
     */
    public static EndpointInfoImpl.EndpointInfoBuilder builder() {
      return new EndpointInfoImpl.EndpointInfoBuilder();
    }
    
    /**
     * Builds instances of type {@link EndpointInfoImpl EndpointInfoImpl}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code EndpointInfoBuilder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "ScanCopyVersionInfo_1.EndpointInfo", generator = "Immutables")
    @NotThreadSafe
    public static final class EndpointInfoBuilder implements ScanCopyVersionInfo_1.EndpointInfo.Builder {
      private static final long INIT_BIT_MIN_VERSION = 0x1L;
      private static final long INIT_BIT_MAX_VERSION = 0x2L;
      private static final long INIT_BIT_ANONYMOUS_ALLOWED = 0x4L;
      private long initBits = 0x7L;
      
      private int minVersion;
      private int maxVersion;
      private boolean anonymousAllowed;
      
      private EndpointInfoBuilder() {
      }
      
      /**
       * Fill a builder with attribute values from the provided {@code EndpointInfo} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * Absent optional values will not replace present values.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      @CanIgnoreReturnValue 
      public final EndpointInfoImpl.EndpointInfoBuilder mergeFrom(ScanCopyVersionInfo_1.EndpointInfo instance) {
        Objects.requireNonNull(instance, "instance");
        setMinVersion(instance.getMinVersion());
        setMaxVersion(instance.getMaxVersion());
        setAnonymousAllowed(instance.isAnonymousAllowed());
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.EndpointInfo#getMinVersion() minVersion} attribute.
       * @param minVersion The value for minVersion 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("minVersion")
      @CanIgnoreReturnValue 
      public final EndpointInfoImpl.EndpointInfoBuilder setMinVersion(int minVersion) {
        this.minVersion = minVersion;
        initBits &= ~INIT_BIT_MIN_VERSION;
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.EndpointInfo#getMaxVersion() maxVersion} attribute.
       * @param maxVersion The value for maxVersion 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("maxVersion")
      @CanIgnoreReturnValue 
      public final EndpointInfoImpl.EndpointInfoBuilder setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
        initBits &= ~INIT_BIT_MAX_VERSION;
        return this;
      }
      
      /**
       * Initializes the value for the {@link ScanCopyVersionInfo_1.EndpointInfo#isAnonymousAllowed() isAnonymousAllowed} attribute.
       * @param isAnonymousAllowed The value for isAnonymousAllowed 
       * @return {@code this} builder for use in a chained invocation
       */
      @JsonProperty("isAnonymousAllowed")
      @CanIgnoreReturnValue 
      public final EndpointInfoImpl.EndpointInfoBuilder setAnonymousAllowed(boolean isAnonymousAllowed) {
        this.anonymousAllowed = isAnonymousAllowed;
        initBits &= ~INIT_BIT_ANONYMOUS_ALLOWED;
        return this;
      }
      
      /**
       * Builds a new {@link EndpointInfoImpl EndpointInfoImpl}.
       * @return An immutable instance of EndpointInfo
       * @throws java.lang.IllegalStateException if any required attributes are missing
       */
      public EndpointInfoImpl build() {
        if (initBits != 0) {
          throw new IllegalStateException(formatRequiredAttributesMessage());
        }
        return new EndpointInfoImpl(minVersion, maxVersion, anonymousAllowed);
      }
      
      private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<String>();
        if ((initBits & INIT_BIT_MIN_VERSION) != 0) attributes.add("minVersion");
        if ((initBits & INIT_BIT_MAX_VERSION) != 0) attributes.add("maxVersion");
        if ((initBits & INIT_BIT_ANONYMOUS_ALLOWED) != 0) attributes.add("isAnonymousAllowed");
        return "Cannot build EndpointInfo, some of required attributes are not set " + attributes;
      }
      
      // Builds the value through the shared builder interface.
      @Override
      public com.torronix.enterprise.model.Value buildValue() {
        return build();
      }
    }
  }
}
