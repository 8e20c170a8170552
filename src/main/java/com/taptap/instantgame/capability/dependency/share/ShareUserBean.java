/*
 * Immutable holder for a user shown in sharing, made of a numeric id, a name, an avatar string and
 * an online flag, all set once in the constructor and read through getters.
 */
package com.taptap.instantgame.capability.dependency.share;

import kotlin.jvm.internal.Intrinsics;

public final class ShareUserBean {
    private final long id;

    private final String name;

    private final String avatar;
    private final boolean isOnline;

    /**
     * Name and avatar must be non-null, since Intrinsics throws before any field is assigned; id
     * and isOnline are primitives and accept any value.
     */
    public ShareUserBean(long id, String name, String avatar, boolean isOnline) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.isOnline = isOnline;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isOnline() {
        return this.isOnline;
    }
}
