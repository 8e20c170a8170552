/*
 * Models the kinds of game dialog as a closed hierarchy. The private constructor lets only the
 * nested User, Privacy, ScopeAndPrivacy and Scope classes extend it, so code can branch on the
 * subtype and read its data. ScopePrivacyTips is not a dialog type itself; it is the text-and-URL
 * pair carried by ScopeAndPrivacy.
 */
package com.taptap.instantgame.capability.dependency.utils;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

/**
 * 游戏弹窗类型
 */
public abstract class DialogType {
    private DialogType() {
    }

    /**
     * 用户信息弹窗
     */
    public static final class User extends DialogType {
        private final CharSequence gameIconUrl;
        private final CharSequence gameName;

        private final CharSequence userIconUrl;
        private final CharSequence userName;

        /**
         * The parameter order differs from the field order: each name comes before its icon URL,
         * for both game and user. Swapping the two still compiles, so argument order must be kept.
         */
        public User(CharSequence gameName,
                    CharSequence gameIconUrl,
                    CharSequence userName,
                    CharSequence userIconUrl
        ) {
            this.gameName = gameName;
            this.gameIconUrl = gameIconUrl;
            this.userName = userName;
            this.userIconUrl = userIconUrl;
        }

        public final CharSequence getGameIconUrl() {
            return gameIconUrl;
        }

        public final CharSequence getGameName() {
            return gameName;
        }

        public final CharSequence getUserIconUrl() {
            return userIconUrl;
        }

        public final CharSequence getUserName() {
            return userName;
        }
    }

    /**
     * A plain immutable pair; neither value is checked for null.
     */
    public static final class ScopePrivacyTips {
        private final String text;
        private final String url;

        public ScopePrivacyTips(String text, String url) {
            this.text = text;
            this.url = url;
        }

        public final String getText() {
            return text;
        }

        public final String getUrl() {
            return url;
        }
    }

    /**
     * 勾选用户协议弹窗
     */
    public static final class Privacy extends DialogType {
        /**
         * Carries no data, so one shared instance stands for every privacy dialog.
         */
        public static final Privacy INSTANCE = new Privacy();

        private Privacy() {
        }
    }

    /**
     * Combines the scope request with privacy tips. It is the only dialog type with mutable state.
     */
    public static final class ScopeAndPrivacy extends DialogType {

        private final CharSequence gameIconUrl;
        private final CharSequence gameName;
        private final ScopePrivacyTips scopePrivacyTips;

        /**
         * Non-final so setOnCheck can replace the callback after construction.
         */
        @NonNull
        private Function1 onCheck;

        public ScopeAndPrivacy(CharSequence gameName, CharSequence gameIconUrl,
                               ScopePrivacyTips scopePrivacyTips, @NonNull Function1 onCheck) {
            this.gameName = gameName;
            this.gameIconUrl = gameIconUrl;
            this.scopePrivacyTips = scopePrivacyTips;
            this.onCheck = onCheck;
        }

        public final CharSequence getGameIconUrl() {
            return gameIconUrl;
        }

        public final CharSequence getGameName() {
            return gameName;
        }

        public final void setOnCheck(@NonNull Function1 onCheck) {
            this.onCheck = onCheck;
        }

        @NonNull
        public final Function1 getOnCheck() {
            return this.onCheck;
        }

        public final ScopePrivacyTips getScopePrivacyTips() {
            return scopePrivacyTips;
        }

    }

    /**
     * 获取授权弹窗
     */
    public static final class Scope extends DialogType {
        private final CharSequence gameIconUrl;
        private final CharSequence gameName;

        /**
         * Takes its arguments in the same name-then-icon order as User.
         */
        public Scope(CharSequence gameName, CharSequence gameIconUrl) {
            this.gameName = gameName;
            this.gameIconUrl = gameIconUrl;
        }

        public final CharSequence getGameIconUrl() {
            return gameIconUrl;
        }

        public final CharSequence getGameName() {
            return gameName;
        }
    }
}
