/*
 * Holds a host leaderboard dependency set through init and forwards fragment creation and page
 * opening to it. While the dependency is absent, the result is null or false.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.app.Activity;

import com.taptap.instantgame.capability.dependency.host.ILeaderboard;
import com.taptap.instantgame.capability.dependency.host.ILeaderboardPageOpener;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * 排行榜依赖工具类
 */
public final class LeaderboardUtils {
    public static final LeaderboardUtils INSTANCE = new LeaderboardUtils();

    private static ILeaderboard leaderboardDependency = null;

    private LeaderboardUtils() {
    }

    /**
     * 初始化排行榜依赖
     */
    public final void init(ILeaderboard dependency) {
        leaderboardDependency = dependency;
    }

    /**
     * 创建排行榜Fragment
     */
    public final Object createLeaderboardFragment(Activity activity, String url) {
        // The fragment is typed as Object and is null before init.
        return leaderboardDependency != null ? leaderboardDependency.createLeaderboardFragment(activity, url) : null;
    }

    /**
     * 打开排行榜页面
     */
    public final void openLeaderboardPage(Activity activity, String uri, Function1<? super Boolean, Unit> callback) {
        ILeaderboard dep = leaderboardDependency;
        Unit result = null;
        // Page opening is an optional capability: only a dependency that also implements
        // ILeaderboardPageOpener receives the call, and a null dependency fails this check too.
        if (dep instanceof ILeaderboardPageOpener) {
            ILeaderboardPageOpener opener = (ILeaderboardPageOpener) dep;
            opener.openLeaderboardPage(activity, uri, callback);
            result = Unit.INSTANCE;
        }
        // Otherwise the callback is invoked with false right away, on the calling thread.
        if (result == null) {
            callback.invoke(false);
        }
    }
}
