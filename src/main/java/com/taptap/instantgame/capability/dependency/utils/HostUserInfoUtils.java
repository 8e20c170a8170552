/*
 * Wraps a host user-info implementation set through init, and gives fixed defaults while none is
 * set: not logged in, and an empty avatar and nickname.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.host.IHostUserInfo;

import kotlin.jvm.functions.Function1;

/**
 * 用户信息接口封装类
 */
public final class HostUserInfoUtils implements IHostUserInfo {
    public static final HostUserInfoUtils INSTANCE = new HostUserInfoUtils();

    private static IHostUserInfo userInfoInstance = null;

    private HostUserInfoUtils() {
    }

    /**
     * 初始化用户信息接口
     */
    public final void init(IHostUserInfo userInfoApi) {
        userInfoInstance = userInfoApi;
    }

    @Override
    public boolean isLogin() {
        return userInfoInstance != null ? userInfoInstance.isLogin() : false;
    }

    @Override
    public void requestLogin(Function1 callback) {
        // Without an implementation the callback is never invoked, so a caller waiting on it gets
        // no answer.
        if (userInfoInstance != null) {
            userInfoInstance.requestLogin(callback);
        }
    }

    @Override
    public String getAvatar() {
        String avatar = userInfoInstance != null ? userInfoInstance.getAvatar() : null;
        // Null from the host is also mapped to an empty string, so callers never receive null
        // here.
        return avatar == null ? "" : avatar;
    }

    @Override
    public String getNickName() {
        String nickName = userInfoInstance != null ? userInfoInstance.getNickName() : null;
        return nickName == null ? "" : nickName;
    }
}
