/*
 * Names four integer chat-type codes, 1 to 4; the private constructor leaves INSTANCE as the only
 * object.
 */
package com.taptap.instantgame.capability.openapis.internal.bean;

public final class ChatType {
    public static final ChatType INSTANCE = new ChatType();
    public static final int TYPE_WECHAT_SINGLE = 1;
    public static final int TYPE_WECOM_SINGLE = 2;
    public static final int TYPE_WECHAT_GROUP = 3;
    public static final int TYPE_WECOM_GROUP = 4;

    private ChatType() {
    }
}
