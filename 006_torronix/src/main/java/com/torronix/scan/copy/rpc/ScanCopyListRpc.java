/*
 * Declares the scan copy list RPC, registered with its base under "list/v1": a ListRequest with
 * optional paging bounds goes in, and an event stream comes back. Each event is tagged by
 * ListResultType, and each tag names the payload class that event carries. A BUILD event carries a
 * ScanCopyRecord and a FAILURE event carries a ListErrorCode.
 */
package com.torronix.scan.copy.rpc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.app.rpc.event.EventType;
import com.torronix.enterprise.app.rpc.event.RpcEventStream;
import com.torronix.enterprise.value.ValueObject;
import com.torronix.enterprise.value.ValueObjectBuilder;
import com.torronix.enterprise.value.ValueStyle;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.copy.rpc.query.ListQuery;

import java.time.Instant;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.immutables.value.Value;

import ratpack.util.Types;

/**
 * Represents the list scan copy rpc interface.
 */
@Value.Enclosing
@Value.Style(typeImmutableNested = "*Impl", typeImmutableEnclosing = "*Impl")
public class ScanCopyListRpc extends ScanCopyRpcBase<ScanCopyListRpc.ListRequest, RpcEventStream<ScanCopyListRpc.ListResultType>> {
  /**
   * The package-private constructor means only code in this package can create the RPC.
   */
  ScanCopyListRpc() {
    super("list/v1");
  }

  /**
   * Request object for an rpc to list a scan copy
   */
  @ValueStyle
  public interface ListRequest extends ValueObject<ListRequest, ScanCopyList.Request2, ScanCopyList.Request2.Builder> {
    @NotNull
    Optional<Long> beforeBuild();
    @NotNull
    Optional<Instant> before();
    /**
     * Also extending ListQuery.Builder lets code written against that query builder fill this
     * request.
     */
    interface Builder extends ValueObjectBuilder<ListRequest, ScanCopyList.Request2.Builder>, ListQuery.Builder {
    }
  }

  /**
   * The type of message contained in the response
   */
  public enum ListResultType implements EventType {
    BUILD(ScanCopyRecord.class),

    FAILURE(ListErrorCode.class);

    public final TypeToken<?> type;

    @JsonCreator
    ListResultType(Class<?> type) {
      // The TypeToken is built once per constant and returned unchanged by getTypeToken.
      this.type = Types.token(type);
    }

    @Override
    public TypeToken<?> getTypeToken() {
      return type;
    }
  }

  /**
   * All errors scan copy list rpc can return
   */
  public enum ListErrorCode {
    SCAN_COPY_FEATURE_DISABLED,
    BAD_REQUEST
  }

  /**
   * Represents a build record
   */
  @ValueStyle
  public interface ScanCopyRecord extends ValueObject<ScanCopyRecord, ScanCopyList.Build, ScanCopyList.Build.Builder> {
    /**
     * The fields match the pubId, receivedAt, producer, providedBuildId and deletedAt of the copy
     * request.
     */
    long pubId();
    @NotNull
    Instant receivedAt();
    @NotNull
    BuildAgentToolVersion producer();
    @NotNull
    Optional<String> providedBuildId();
    @NotNull
    Optional<Instant> deletedAt();
    interface Builder extends ValueObjectBuilder<ScanCopyRecord, ScanCopyList.Build.Builder>{
    }
  }
}
