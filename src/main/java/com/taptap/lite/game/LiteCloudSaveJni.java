/*
 * Loads the litecloudsave_jni library once when the class initializes, keeping any load failure in
 * loadError instead of letting initialization throw. execute returns null when the library is
 * missing; otherwise it passes the session and the request bytes to the native method and returns
 * its response bytes.
 */
package com.taptap.lite.game;

import unnamed.NativeLibraries;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

/**
 * 云存档 native 桥：加载 litecloudsave_jni，并以 {@code byte[]} 同步执行请求。
 */
public final class LiteCloudSaveJni {

    public static final LiteCloudSaveJni INSTANCE = new LiteCloudSaveJni();

    /** 库加载错误；加载成功时为 null。 */
    public static final Throwable loadError;

    static {
        Object loaded;
        try {
            NativeLibraries.load("litecloudsave_jni");
            loaded = Unit.INSTANCE;
        } catch (Throwable e) {
            loaded = ResultKt.createFailure(e);
        }
        Throwable failure = loaded instanceof Result.Failure ? ((Result.Failure) loaded).exception : null;
        loadError = failure;
    }

    /**
     * @param session 回调所属的会话
     * @param descriptor 请求描述符 payload
     * @return 响应描述符 payload；库未加载时为 null
     */
    public final byte[] execute(LiteCloudSaveSession session, byte[] descriptor) {
        // Null here is the only signal of a missing library; the load error itself stays in
        // loadError.
        if (loadError != null) {
            return null;
        }
        return nExecute(session, descriptor);
    }

    private final native byte[] nExecute(LiteCloudSaveSession session, byte[] descriptor);
}
