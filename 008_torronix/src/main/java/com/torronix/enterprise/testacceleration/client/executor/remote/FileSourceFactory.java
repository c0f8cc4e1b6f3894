/*
 * Holds only a static create method that bundles the required files by hash, the transfer listener
 * and the error handler into one FileSource value.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.executor.TransferListener;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;
import com.torronix.enterprise.testdistribution.jvmargs.RequiredFile;

import java.util.Map;

/**
 * Makes the immutable value of an input file source.
 */
final class FileSourceFactory {

    /**
     * The private constructor stops anyone from making an instance of this static holder.
     */
    private FileSourceFactory() {
    }

    static InputFilesProvider.FileSource create(Map<ContentHash, RequiredFile> requiredFiles,
                                                TransferListener transferListener,
                                                InputFilesProvider.UploadErrorHandler errorHandler) {
        // The three arguments go straight to the builder of ImmutableFileSource without checks,
        // and the built value is returned.
        return ImmutableFileSource.builder()
            .requiredFiles(requiredFiles)
            .transferListener(transferListener)
            .errorHandler(errorHandler)
            .build();
    }

}
