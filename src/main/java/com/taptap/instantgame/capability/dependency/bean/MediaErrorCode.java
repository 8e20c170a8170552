/*
 * Lists media failures as errno-message pairs in two numeric groups: 11030xx for image compression
 * and temp files, and 11070xx for live, video, snapshot and background audio playback. No lookup
 * from errno back to a constant is defined, so callers find one by scanning getEntries or values.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MediaErrorCode {
    TARGET_FILE_NOT_EXISTS(1103002, "target file not exists"),
    IMAGE_DECODE_FAIL(1103003, "image decode fail"),
    CREATE_TEMP_FILE_FAIL(1103004, "create temp file fail"),
    ERROR_DURING_COMPRESS(1103005, "error occurs during the compress process"),
    INVALID_COMPRESS_QUALITY(1103006, "param compress quality invalid"),
    SRC_IMAGE_FILE_SIZE_ZERO(1103007, "src image file size zero"),
    /**
     * From here on the messages are Chinese text, and getErrMsg returns them exactly as stored,
     * with no translation.
     */
    USER_WATCHING_LIVE(
            1107001,
            "用户当前正在观看直播/视频通话/打电话"),
    NO_RECORD_PERMISSION(
            1107002,
            "当前处于rtc模式，但用户没有授予微信录音权限"),
    ILLEGAL_OPERATION_IN_BACKGROUND(1107003, "小程序退后台时无法操作"),
    TAKE_SNAPSHOT_FAIL(1107004, "截图失败"),
    SAVE_TO_ALBUM_FAIL(1107005, "截图后保存到相册失败"),
    SAVE_TO_TEMP_FILE_FAIL(1107006, "截图后保存到临时文件失败"),
    NOT_IN_PICTURE_IN_PICTURE_MODE(
            1107007,
            "video/live-player组件当前不处于小窗模式下"),
    EXITING_PICTURE_IN_PICTURE_MODE(
            1107008,
            "video/live-player组件当前正在退出小窗模式"),
    REQUEST_BACKGROUND_PLAYBACK_SRC_EMPTY(
            1107009,
            "进入后台音频播放模式时src为空"),
    REQUEST_BACKGROUND_PLAYBACK_IN_RTC_MODE(
            1107010,
            "rtc模式下不允许进入后台音频播放模式"),
    REQUEST_BACKGROUND_PLAYBACK_IN_BACKGROUND(
            1107011,
            "page已经进入后台，不允许进入后台音频播放模式"),
    LOAD_RESOURCE_FILE_FAIL(1107012, "资源文件加载失败"),
    /**
     * The last constant ends with the semicolon; new codes go before it, each with an errno not
     * already used in this enum.
     */
    SYSTEM_PERMISSION_DENIED_RTC(1107013, "准备推流，但用户没有授予微信录音/摄像头权限");

    MediaErrorCode(int errno, String errMsg) {
        this.errno = errno;
        this.errMsg = errMsg;
    }

    /**
     * Created once from values() at class load; getEntries hands back this one list each time.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private final int errno;
    private final String errMsg;

    public final int getErrno() {
        return this.errno;
    }

    public final String getErrMsg() {
        return this.errMsg;
    }

}
