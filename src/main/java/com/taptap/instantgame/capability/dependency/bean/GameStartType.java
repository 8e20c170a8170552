/*
 * Defines the allowed game start source strings as a source-only annotation, so tools can check
 * tagged String values but the annotation is dropped from compiled classes. The same six values
 * appear three times: as interface constants, in Companion, and as literal case labels in
 * fromType. All three copies must change together.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

/**
 * 游戏启动的方式
 */
@Retention(RetentionPolicy.SOURCE)
@ApiMarker
public @interface GameStartType {
    String WEB_SHARE = "web_share";
    String GAME_NAVIGATE = "game_nav";
    String CLICK_BTN = "click_btn";
    String DESKTOP = "desktop";
    String QR_CODE = "QRcode";
    String UNKNOWN = "unknown";
    Companion COMPANION = Companion.$$INSTANCE;

    public static final class Companion {
        public static final String UNKNOWN = "unknown";
        public static final String DESKTOP = "desktop";
        public static final String WEB_SHARE = "web_share";
        public static final String GAME_NAVIGATE = "game_nav";
        public static final String CLICK_BTN = "click_btn";
        public static final String QR_CODE = "QRcode";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Maps a raw string onto one of the known values by exact, case-sensitive match. Null or
         * any other text gives "unknown"; for example, "qrcode" gives "unknown" because only
         * "QRcode" matches.
         */
        public final String fromType(String type) {
            if (type != null) {
                switch (type) {
                    case "web_share":
                        return "web_share";
                    case "game_nav":
                        return "game_nav";
                    case "click_btn":
                        return "click_btn";
                    case "desktop":
                        return "desktop";
                    case "QRcode":
                        return "QRcode";
                    default:
                        break;
                }
            }

            return "unknown";
        }
    }
}
