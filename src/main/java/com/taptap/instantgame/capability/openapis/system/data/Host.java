/*
 * Holds host details as three nullable fields with plain accessors; a new Host has all three set
 * to null.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;

/**
 * 宿主信息
 */
@ApiMarker
public final class Host {

    @Nullable
    private String appId;
    /**
     * 宿主环境
     *
     * @zh_hans 宿主环境
     */
    @Nullable
    private String env;

    /**
     * 宿主版本
     *
     * @zh_hans 宿主版本
     */
    @Nullable
    private Integer version;

    @Nullable
    public final String getAppId() {
        return this.appId;
    }

    public final void setAppId(@Nullable String appId) {
        this.appId = appId;
    }

    @Nullable
    public final String getEnv() {
        return this.env;
    }

    public final void setEnv(@Nullable String env) {
        this.env = env;
    }

    /**
     * Unlike the string version fields elsewhere, this is an Integer; null means unset, so
     * unboxing it without a check throws.
     */
    @Nullable
    public final Integer getVersion() {
        return this.version;
    }

    public final void setVersion(@Nullable Integer version) {
        this.version = version;
    }
}
