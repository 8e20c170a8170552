package com.taptap.instantgame.capability.launcher;

public final class R {
    private R() {
    }

    public static final class color {
        public static int notification_action_btn_bg = 0x7f0500e3;
        public static int notification_action_btn_bg_disable = 0x7f0500e4;
        public static int notification_action_btn_text = 0x7f0500e5;
        public static int notification_action_btn_text_disable = 0x7f0500e6;

        private color() {
        }
    }

    public static final class drawable {
        public static int close = 0x7f07007f;
        public static int delete = 0x7f070087;
        public static int download = 0x7f070092;
        public static int download_round = 0x7f070093;
        public static int refresh = 0x7f0701d5;

        private drawable() {
        }
    }

    public static final class id {
        public static int minisdk_progress_bar = 0x7f0901c6;

        private id() {
        }
    }
}
