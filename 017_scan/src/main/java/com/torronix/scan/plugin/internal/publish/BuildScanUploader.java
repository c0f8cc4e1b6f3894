package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.HttpEntity;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.upload.UploadResult;

import java.net.URL;

public interface BuildScanUploader {

    /**
     * Sends the payload to the upload address the token answer gave, with its upload token and
     * the payload's SHA-512.
     */
    RequestResult<UploadResult> upload(ConnectionSpec server, URL uploadUrl, String uploadToken, byte[] sha512Checksum, HttpEntity payload);
}
