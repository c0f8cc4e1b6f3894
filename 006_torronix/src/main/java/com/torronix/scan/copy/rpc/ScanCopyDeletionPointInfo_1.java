/*
 * Defines the deletion-point RPC: the base class gets the path deletion-point/v1, the request
 * carries no data, and the response holds an optional date. Both value types are made through
 * static builder() methods, and Jackson can also make the response from a JSON property named like
 * its getter.
 */
package com.torronix.scan.copy.rpc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.enterprise.value.ValueObject;

import java.time.LocalDate;
import java.util.Optional;

/**
 * Asks a destination server for its deletion point: the oldest day whose scans it still keeps.
 */
public final class ScanCopyDeletionPointInfo_1 extends ScanCopyRpcBase<ScanCopyDeletionPointInfo_1.Request, ScanCopyDeletionPointInfo_1.Response> {

    /**
     * Package-private, so only code in this package can create the descriptor.
     */
    ScanCopyDeletionPointInfo_1() {
        super("deletion-point/v1");
    }

    public interface Request extends ValueObject<Request, RequestImpl, RequestImpl.Builder> {
    }

    public interface Response extends ValueObject<Response, ResponseImpl, ResponseImpl.Builder> {
        /**
         * Empty when the server has deleted no scans.
         */
        Optional<LocalDate> getOldestRetainedDate();
    }

    public static final class RequestImpl implements Request {
        private RequestImpl() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public RequestImpl build() {
                return new RequestImpl();
            }
        }
    }

    public static final class ResponseImpl implements Response {
        private final Optional<LocalDate> oldestRetainedDate;

        @JsonCreator
        private ResponseImpl(@JsonProperty("oldestRetainedDate") Optional<LocalDate> oldestRetainedDate) {
            this.oldestRetainedDate = oldestRetainedDate;
        }

        @Override
        @JsonProperty("oldestRetainedDate")
        public Optional<LocalDate> getOldestRetainedDate() {
            return oldestRetainedDate;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * Starts empty, so build() without a call to oldestRetainedDate gives a response with
             * no date rather than a null field.
             */
            private Optional<LocalDate> oldestRetainedDate = Optional.empty();

            public Builder oldestRetainedDate(Optional<LocalDate> oldestRetainedDate) {
                this.oldestRetainedDate = oldestRetainedDate;
                return this;
            }

            public ResponseImpl build() {
                return new ResponseImpl(oldestRetainedDate);
            }
        }
    }
}
