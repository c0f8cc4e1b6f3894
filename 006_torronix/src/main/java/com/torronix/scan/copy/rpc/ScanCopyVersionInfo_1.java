package com.torronix.scan.copy.rpc;

import com.torronix.enterprise.model.Value;
import com.torronix.enterprise.value.ValueObject;

/**
 * Asks a server which versions of each scan copy endpoint it serves, and whether they may be used
 * without an access key. The implementations are in ScanCopyVersionInfoImmutables.
 */
public final class ScanCopyVersionInfo_1 extends ScanCopyRpcBase<ScanCopyVersionInfo_1.Request, ScanCopyVersionInfo_1.Response> {

    ScanCopyVersionInfo_1() {
        super("version/v1");
    }

    public interface Request extends Value, ValueObject<Request, ScanCopyVersionInfoImmutables.RequestImpl, ScanCopyVersionInfoImmutables.RequestImpl.RequestBuilder> {
        interface Builder {
            Value buildValue();
        }
    }

    public interface Response extends Value, ValueObject<Response, ScanCopyVersionInfoImmutables.ResponseImpl, ScanCopyVersionInfoImmutables.ResponseImpl.ResponseBuilder> {
        EndpointInfo getVersionEndpointInfo();

        EndpointInfo getCopyInEndpointInfo();

        EndpointInfo getCopyOutEndpointInfo();

        EndpointInfo getCopyListEndpointInfo();

        EndpointInfo getDeletionPointEndpointInfo();

        interface Builder {
            Value buildValue();
        }
    }

    /**
     * The versions of one endpoint, both bounds inclusive.
     */
    public interface EndpointInfo extends Value, ValueObject<EndpointInfo, ScanCopyVersionInfoImmutables.EndpointInfoImpl, ScanCopyVersionInfoImmutables.EndpointInfoImpl.EndpointInfoBuilder> {
        int getMinVersion();

        int getMaxVersion();

        boolean isAnonymousAllowed();

        interface Builder {
            Value buildValue();
        }
    }
}
