/*
 * Contract passed to ShareUtils.showMenuDialog, through which the implementer supplies a boxed
 * Boolean and a share listener.
 */
package com.taptap.instantgame.capability.dependency.share;

public interface IIShareManager {
    // 是否展示分享按钮
    Boolean isShowShare();

    // 获取回调监听
    IIShareListener getShareListener();

}
