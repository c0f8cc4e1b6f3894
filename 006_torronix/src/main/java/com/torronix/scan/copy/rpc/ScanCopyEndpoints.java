package com.torronix.scan.copy.rpc;

/**
 * The descriptors of the scan copy RPCs: a source server answers version, list and download, a
 * destination server answers version, deletion point and upload.
 */
public final class ScanCopyEndpoints {

    public static final ScanCopyVersionInfo_1 VERSION = new ScanCopyVersionInfo_1();
    public static final ScanCopyListRpc LIST = new ScanCopyListRpc();
    public static final ScanCopyListService DOWNLOAD = new ScanCopyListService();
    public static final ScanCopyIn UPLOAD = new ScanCopyIn();
    public static final ScanCopyDeletionPointInfo_1 DELETION_POINT = new ScanCopyDeletionPointInfo_1();

    private ScanCopyEndpoints() {
    }
}
