/*
 * Carries what a game navigation dialog needs: target app ids, the current app id, session id, nav
 * data, track params and screen orientation. Every field is final and set once in the constructor.
 * Only miniAppIdList is null-checked; the rest may be null.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.util.List;

import unnamed.CodeUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * 跳转弹窗
 */
public final class OpenGameNavDialogBean {

    //跳转目标应用列表
    private final List<String> miniAppIdList;

    //当前应用
    private final String currentMiniAppId;

    //启动游戏信息
    private final String miniGameNavData;

    //对话框弹出表示 sessionId
    private final String openDialogSessionId;

    private final String gameInfoTrackParams;

    private final boolean isLandscape;

    /**
     * Argument order differs from field order: sessionId comes second and currentMiniAppId fifth,
     * so positional callers must match this signature.
     */
    public OpenGameNavDialogBean(List<String> miniAppIdList, String openDialogSessionId, String miniGameNavData, boolean isLandscape, String currentMiniAppId, String gameInfoTrackParams) {
        Intrinsics.checkNotNullParameter(miniAppIdList, "miniAppIdList");
        // The list reference is stored as passed in, so the getter hands out that same list.
        this.miniAppIdList = miniAppIdList;
        this.openDialogSessionId = openDialogSessionId;
        this.miniGameNavData = miniGameNavData;
        this.isLandscape = isLandscape;
        this.currentMiniAppId = currentMiniAppId;
        this.gameInfoTrackParams = gameInfoTrackParams;
    }

    public final String getCurrentMiniAppId() {
        return this.currentMiniAppId;
    }

    public final String getGameInfoTrackParams() {
        return this.gameInfoTrackParams;
    }

    public final List<String> getMiniAppIdList() {
        return this.miniAppIdList;
    }

    public final String getMiniGameNavData() {
        return this.miniGameNavData;
    }

    public final String getOpenDialogSessionId() {
        return this.openDialogSessionId;
    }

    public final boolean isLandscape() {
        return this.isLandscape;
    }

    @Override
    public String toString() {
        // Prints only the id list, session id and nav data; current app id, track params and
        // orientation are left out, and a null nav data prints as "null".
        return CodeUtils.appendTwo(new StringBuilder("OpenGameNavDialogBean(miniAppIds=").append(this.miniAppIdList).append(", sessionId=")
                .append(this.openDialogSessionId).append(", miniGameNavData="), String.valueOf(this.miniGameNavData), ")");
    }
}
