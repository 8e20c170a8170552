/*
 * Forwards requests for a per-game debug log helper to a getter supplied through init, and acts as
 * a process-wide holder for that getter. The getter lives in a static field, so the last init call
 * wins for every caller.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper;
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelperGetter;

import unnamed.AppLog;

/**
 * 游戏Debug日志帮助类，方便获取IGameDebugLogHelper接口
 */
public final class GameDebugLogUtil implements IGameDebugLogHelperGetter {
    private static final String TAG = "GameDebugLogUtil";
    private static IGameDebugLogHelperGetter gameLogHelperGetter = null;

    public static final GameDebugLogUtil INSTANCE = new GameDebugLogUtil();

    private GameDebugLogUtil() {
    }

    /**
     * Only logs and does not throw, so a caller that runs before init still continues and then
     * receives null.
     */
    private void checkInitialized() {
        if (gameLogHelperGetter == null) {
            AppLog.DEFAULT.e(TAG, "GameDebugLogUtil is not initialized. Please call init() first.");
        }
    }

    @Override
    public IGameDebugLogHelper getOrCreateGameDebugLogHelper(Context context, String gameType, String miniAppId) {
        checkInitialized();
        if (gameLogHelperGetter != null) {
            return gameLogHelperGetter.getOrCreateGameDebugLogHelper(context, gameType, miniAppId);
        } else {
            return null;
        }
    }

    /**
     * Passing null returns the holder to its uninitialized state.
     */
    public final void init(IGameDebugLogHelperGetter helperGetter) {
        GameDebugLogUtil.gameLogHelperGetter = helperGetter;
    }
}
