/*
 * Lists cloud save error codes, each constant pairing an errno with a message that getErrMsg
 * returns as is. The 4000xx block, whose messages are written in Chinese, covers save size, rate,
 * count and storage limits, operation tokens, concurrency and naming. The 4001xx block covers
 * initialization and a missing archive file, and the 4002xx block covers a null or empty path,
 * UUID or file id argument.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CloudSaveErrorCode {
    INVALID_SAVE_SIZE (400000, "非法的存档文件/封面大小"),
    UPLOAD_RATE_LIMIT (400001, "存档上传频率超限"),
    SAVE_NOT_EXISTS (400002, "指定的存档不存在"),
    SAVE_COUNT_LIMIT_PER_CLIENT (400003, "单个应用下存档数量超限"),
    STORAGE_SIZE_LIMIT_PER_CLIENT (400004, "单个应用下使用存储空间超限"),
    STORAGE_SIZE_LIMIT (400005, "总使用存储空间超限"),
    INVALID_OP_TOKEN (400006, "非法的操作令牌，通常是由于网络卡顿，创建/更新存档耗时过长导致"),
    CONCURRENT_CALL_DISALLOWED (400007, "不允许并发调用"),
    SUPPORTED_OSS_PROVIDERS_NOT_FOUND (400008, "找不到可用的OSS供应商"),
    INVALID_SAVE_NAME (400009, "存档名称不合法"),
    INIT_FAILED (400100, "TapCloudSave init failed"),
    ARCHIVE_FILE_NOT_FOUND (400101, "archive file not found"),
    FILE_PATH_INVALID (400200, "archiveFilePath is null or empty"),
    ARCHIVE_UUID_INVALID (400201, "archiveUUID is null or empty"),
    ARCHIVE_FILE_ID_INVALID (400202, "archiveFileId is null or empty");

    private final int errno;
    private final String errMsg;

    /**
     * Computed once from values() at class load, so getEntries returns this same instance each
     * time.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    CloudSaveErrorCode(int errno, String errMsg) {
        this.errno = errno;
        this.errMsg = errMsg;
    }

    public final String getErrMsg() {
        return this.errMsg;
    }

    public final int getErrno() {
        return this.errno;
    }
}
