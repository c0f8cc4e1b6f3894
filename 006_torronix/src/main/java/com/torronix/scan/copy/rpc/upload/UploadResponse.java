/*
 * Result type of the scan upload RPC, built by ScanCopyInValues.Response2; its Failure enum has
 * exactly two constants, so a present failure is always one of them.
 */
package com.torronix.scan.copy.rpc.upload;

import com.torronix.enterprise.value.ValueObject;
import com.torronix.scan.copy.rpc.ScanCopyInValues;

import java.util.Optional;

/**
 * Empty failure means the destination stored the scan.
 */
public interface UploadResponse extends ValueObject<UploadResponse, ScanCopyInValues.Response2, ScanCopyInValues.Response2.ResponseBuilder> {

    enum Failure {
        DUPLICATE_PUBLIC_ID,
        RECEIVED_DATE_BEFORE_DELETION_POINT
    }

    Optional<Failure> failure();
}
