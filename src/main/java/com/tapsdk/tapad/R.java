// The SDK's resource ids, the same values as lib_gdtadapter/R.java (res/values/public.xml pins them).
package com.tapsdk.tapad;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_right_in = 2130772047;
        public static int slide_up = 2130772048;

        private anim() {
        }
    }

    public static final class drawable {
        public static int gdt_ic_express_pause = 2131165334;
        public static int gdt_ic_express_play = 2131165335;
        public static int tapad_banner_extreme_fallback = 2131165661;
        public static int tapad_bubble_default = 2131165662;
        public static int tapad_default_lava = 2131165663;
        public static int tapad_dirichlet_ic_back = 2131165664;
        public static int tapad_dirichlet_ic_close = 2131165665;
        public static int tapad_feed_ad_logo = 2131165666;
        public static int tapad_feed_extreme_fallback = 2131165667;
        public static int tapad_ic_close = 2131165668;
        public static int tapad_notification_button = 2131165669;
        public static int tapad_progress_horizontal_green = 2131165670;
        public static int tapad_webview_downloading_icon = 2131165671;
        public static int tapad_webview_downloading_pause_icon = 2131165672;

        private drawable() {
        }
    }

    public static final class id {
        public static int download_close_icon = 2131296498;
        public static int download_file_name_text = 2131296499;
        public static int download_file_size_text = 2131296500;
        public static int download_progress = 2131296501;
        public static int download_state_icon = 2131296502;
        public static int tapad_dirichlet_breathing_animator_tag = 2131296912;
        public static int tapad_dirichlet_core_action_tag = 2131296913;
        public static int tapad_dirichlet_core_consuming_touch_tag = 2131296914;
        public static int tapad_dirichlet_debug_key_tag = 2131296915;
        public static int tapad_dirichlet_drawable_left_padding_tag = 2131296916;
        public static int tapad_dirichlet_drawable_left_size_tag = 2131296917;
        public static int tapad_dirichlet_drawable_left_tag = 2131296918;
        public static int tapad_dirichlet_inline_surface_host_tag = 2131296919;
        public static int tapad_dirichlet_named_animation_tag = 2131296920;
        public static int tapad_dirichlet_playable_webview_binding_tag = 2131296921;
        public static int tapad_dirichlet_provider_action_callback_tag = 2131296922;
        public static int tapad_dirichlet_provider_action_role_tag = 2131296923;
        public static int tapad_dirichlet_provider_action_slot_tag = 2131296924;
        public static int tapad_dirichlet_provider_attribution_slot_tag = 2131296925;
        public static int tapad_dirichlet_provider_click_source_tag = 2131296926;
        public static int tapad_dirichlet_provider_control_promotion = 2131296927;
        public static int tapad_dirichlet_provider_media_slot_tag = 2131296928;
        public static int tapad_dirichlet_reward_pause_probe_tag = 2131296929;
        public static int tapad_dirichlet_surface_window_focus_tag = 2131296930;
        public static int tapad_dirichlet_transition_motion_tag = 2131296931;
        public static int tapad_dirichlet_view_id_tag = 2131296932;
        public static int tapad_native_feed_badge_owner = 2131296933;
        public static int tapad_notification_action = 2131296934;
        public static int tapad_notification_cancel = 2131296935;
        public static int tapad_notification_content = 2131296936;
        public static int tapad_notification_icon = 2131296937;
        public static int tapad_notification_progress = 2131296938;
        public static int tapad_notification_progress_text = 2131296939;
        public static int tapad_notification_sub_content = 2131296940;
        public static int tapad_notification_title = 2131296941;

        private id() {
        }
    }

    public static final class integer {
        public static int min_screen_width_bucket = 2131361802;

        private integer() {
        }
    }

    public static final class layout {
        public static int tapad_install_foward = 2131493023;
        public static int tapad_notification_content = 2131493024;
        public static int tapad_webview_bottom_downloading = 2131493025;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131755051;
        public static int tapad_btn_cancel = 2131755390;
        public static int tapad_btn_continue = 2131755391;
        public static int tapad_btn_install = 2131755392;
        public static int tapad_dirichlet_download_complete = 2131755393;
        public static int tapad_dirichlet_download_error = 2131755394;
        public static int tapad_dirichlet_download_paused = 2131755395;
        public static int tapad_download_complete = 2131755396;
        public static int tapad_download_error = 2131755397;
        public static int tapad_download_last_duration = 2131755398;
        public static int tapad_download_paused = 2131755399;
        public static int tapad_download_preparing = 2131755400;
        public static int tapad_huawei_identifier_hiad_str_2 = 2131755401;
        public static int tapad_huawei_identifier_hiad_str_3 = 2131755402;
        public static int tapad_str_seconds = 2131755403;

        private string() {
        }
    }

    public static final class style {
        public static int DialogAnimationRight = 2131820780;
        public static int DialogAnimationUp = 2131820781;
        public static int DialogFullScreen = 2131820782;
        public static int tapad_dirichlet_full_screen_dialog = 2131821355;
        public static int tapad_dirichlet_translucent_ad_activity = 2131821356;
        public static int tapad_download_progress_green = 2131821357;

        private style() {
        }
    }

    public static final class xml {
        public static int gdt_file_path = 2131951619;

        private xml() {
        }
    }
}
