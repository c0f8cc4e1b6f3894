package com.torronix.scan.copy.rpc.query;

import java.util.Optional;

/**
 * Where a scan listing starts: before the given scan, or at the latest one.
 */
public interface ListQuery {

    interface Builder {
        Builder beforeBuild(long pubId);

        Builder beforeBuild(Optional<Long> pubId);
    }
}
