/*
 * Defines an RPC endpoint that takes a Request2 value and answers with a RawStream of Response2
 * values, registered under the path "out/v1" through its base class; both value types are
 * interfaces whose immutable implementations are generated.
 */
package com.torronix.scan.copy.rpc;

import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.value.ImmutableRpcType;
import com.torronix.enterprise.value.RpcValue;
import com.torronix.enterprise.value.RpcValueBuilder;
import com.torronix.scan.server.serialization.Format;

import java.time.Instant;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.immutables.value.Value;

/**
 * The style gives generated nested and enclosing implementations an Impl suffix, such as
 * ScanCopyListServiceImpl.
 */
@Value.Enclosing
@Value.Style(
    typeImmutableNested = "*Impl",
    typeImmutableEnclosing = "*Impl"
)
public class ScanCopyListService
    extends ScanCopyRpcBase<ScanCopyListService.Request2, RawStream<ScanCopyListService.Response2>> {

  /**
   * Package-private, so only code in this package can create the service.
   */
  ScanCopyListService() {
    super("out/v1");
  }

  @ImmutableRpcType
  public interface Request2 extends RpcValue<Request2, ScanCopyOut.Request2, ScanCopyOut.Request2.RequestBuilder> {
    long getPubId();

    @NotNull
    Optional<Format> getBuild();

    interface Builder extends RpcValueBuilder<Request2, ScanCopyOut.Request2.RequestBuilder> {}
  }

  @ImmutableRpcType
  public interface Response2 extends RpcValue<Response2, ScanCopyOut.Response2, ScanCopyOut.Response2.ResponseBuilder> {
    /**
     * The reasons a Response2 can report through getPubId.
     */
    enum FailureReason {
      SCAN_COPY_FEATURE_DISABLED,
      NOT_FOUND
    }

    @NotNull
    Optional<FailureReason> getPubId();

    @NotNull
    Optional<Format> getBuild();

    @NotNull
    Optional<Instant> getBefore();

    interface Builder extends RpcValueBuilder<Response2, ScanCopyOut.Response2.ResponseBuilder> {}
  }

}
