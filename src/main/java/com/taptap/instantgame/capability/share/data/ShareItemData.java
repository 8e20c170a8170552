/*
 * Models the entries of a share-target list. MoreUserItem is a single shared instance, and
 * ShareUserItemData wraps one user bean with a selection flag that can change. The public
 * constructor that takes a marker is the only way into the private base constructor, so each
 * variant is built through it.
 */
package com.taptap.instantgame.capability.share.data;

import com.taptap.instantgame.capability.dependency.share.ShareUserBean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ShareItemData {
    public ShareItemData(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    private ShareItemData() {
    }

    public static final class MoreUserItem extends ShareItemData {
        /**
         * One shared instance stands for every "more users" entry, so reference equality is enough
         * to identify it.
         */
        public static final MoreUserItem INSTANCE = new MoreUserItem();

        private MoreUserItem() {
            super(null);
        }
    }

    public static final class ShareUserItemData extends ShareItemData {
        private final ShareUserBean userBean;
        /**
         * Not final: list code flips it through setSelected on the same object, and the user bean
         * does not change.
         */
        private boolean isSelected;

        public ShareUserItemData(ShareUserBean userBean, boolean isSelected) {
            super(null);
            Intrinsics.checkNotNullParameter(userBean, "userBean");
            this.userBean = userBean;
            this.isSelected = isSelected;
        }

        public final ShareUserBean getUserBean() {
            return this.userBean;
        }

        public final boolean isSelected() {
            return this.isSelected;
        }

        public final void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        // 默认参数构造：mask 第 2 位置位时 isSelected 取 false
        public ShareUserItemData(ShareUserBean shareUserBean, boolean isSelected, int mask, DefaultConstructorMarker marker) {
            // For example, mask 2 with isSelected true builds an unselected item, while mask 0
            // keeps true.
            this(shareUserBean, (mask & 2) != 0 ? false : isSelected);
        }
    }
}
