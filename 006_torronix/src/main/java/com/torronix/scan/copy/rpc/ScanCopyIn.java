package com.torronix.scan.copy.rpc;

import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.value.ValueObject;
import com.torronix.scan.copy.rpc.upload.UploadRequest;
import com.torronix.scan.copy.rpc.upload.UploadResponse;

/**
 * Uploads one scan to a destination server: the request metadata describes the scan, the stream
 * carries its data (none for a scan copied as deleted). The implementations are in
 * ScanCopyInValues.
 */
public final class ScanCopyIn extends ScanCopyRpcBase<RawStream<UploadRequest>, UploadResponse> {

    ScanCopyIn() {
        super("in/v1");
    }

    public interface Request extends UploadRequest {
        interface Builder {
            ValueObject buildResult();
        }
    }

    public interface Response extends UploadResponse {
        interface Builder {
            ValueObject buildResult();
        }
    }
}
