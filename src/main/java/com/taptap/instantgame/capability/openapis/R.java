package com.taptap.instantgame.capability.openapis;

/**
 * A class serving as a compile time constant registry for resource IDs
 */
public final class R {

    private R() { }

    public static final class attr {
        public static int selectionMode = 0x7f030366;
        public static int starSize = 0x7f0303d2;
        public static int starSpacing = 0x7f0303d3;
        public static int widget_inside_color = 0x7f03048e;
        public static int widget_max_progress = 0x7f03048f;
        public static int widget_outside_color = 0x7f030490;
        public static int widget_outside_radius = 0x7f030491;
        public static int widget_progress = 0x7f030492;
        public static int widget_progress_width = 0x7f030493;

        private attr() { }
    }

    public static final class color {
        public static int ig_menu_navigation_icon_tint = 0x7f050071;
        public static int ig_text_limit_dark = 0x7f050072;
        public static int ig_text_limit_red = 0x7f050073;
        public static int ig_v3_common_gray_02 = 0x7f050074;
        public static int miniapp_extension_link = 0x7f0500a2;
        public static int save_game_progress_primary = 0x7f0500f8;

        private color() { }
    }

    public static final class drawable {
        public static int circular_progress = 0x7f07007e;
        public static int ic_menu_desktop = 0x7f070128;
        public static int ic_menu_feedback = 0x7f070129;
        public static int ic_menu_feedback_mail = 0x7f07012a;
        public static int ic_menu_settings = 0x7f07012b;
        public static int ic_review_star_empty = 0x7f070132;
        public static int ic_review_star_filled = 0x7f070133;
        public static int ic_review_weak_guide_like = 0x7f070134;
        public static int ig_achv_toast_icon = 0x7f070135;
        public static int ig_action_sheet = 0x7f070136;
        public static int ig_add_shortcut_btn_bg = 0x7f070137;
        public static int ig_bg_achievement_toast = 0x7f070138;
        public static int ig_default_game_icon = 0x7f07013d;
        public static int ig_default_user_avatar = 0x7f07013e;
        public static int ig_edit_text_cursor = 0x7f07013f;
        public static int ig_exit_nav_close_icon = 0x7f070141;
        public static int ig_exit_nav_dialog_bg = 0x7f070142;
        public static int ig_exit_nav_exit_button_bg = 0x7f070143;
        public static int ig_exit_nav_game_icon_bg = 0x7f070144;
        public static int ig_exit_nav_game_info_item_bg = 0x7f070145;
        public static int ig_exit_nav_play_now_button_bg = 0x7f070146;
        public static int ig_game_icon_round_rect_bg = 0x7f070148;
        public static int ig_game_star_icon_blue = 0x7f070149;
        public static int ig_icon_close = 0x7f07014b;
        public static int ig_icon_red_point = 0x7f07014c;
        public static int ig_icon_share_copy_link = 0x7f07014d;
        public static int ig_icon_share_new_friend = 0x7f07014e;
        public static int ig_icon_share_new_more = 0x7f07014f;
        public static int ig_icon_share_new_qq = 0x7f070150;
        public static int ig_icon_share_new_qzone = 0x7f070151;
        public static int ig_icon_share_new_wechat = 0x7f070152;
        public static int ig_icon_share_new_wechat_circle = 0x7f070153;
        public static int ig_icon_share_new_weibo = 0x7f070154;
        public static int ig_menu_ic_navigation_auto_hide = 0x7f070159;
        public static int ig_menu_ic_navigation_persistent = 0x7f07015a;
        public static int ig_menu_item_bg = 0x7f07015b;
        public static int ig_openapi_ic_debug = 0x7f07015c;
        public static int ig_restart = 0x7f07015d;
        public static int ig_shape_tap_show_operation_item_bg = 0x7f07015f;
        public static int ig_share_to_friend_send_bg = 0x7f070160;
        public static int ig_share_user_checkbox_bg = 0x7f070161;
        public static int ig_share_user_checkbox_selector = 0x7f070162;
        public static int ig_share_user_checked = 0x7f070163;
        public static int ig_share_user_more_bg = 0x7f070164;
        public static int ig_share_user_online_bg = 0x7f070165;
        public static int ig_share_user_unchecked = 0x7f070166;
        public static int ig_shortcut_dialog_close_bg = 0x7f070167;
        public static int ig_shortcut_exit_game_bg = 0x7f070168;
        public static int ig_shortcut_guide_bg = 0x7f070169;
        public static int ig_shortcut_guide_phone = 0x7f07016a;
        public static int ig_tapcode_screenshot = 0x7f07016b;
        public static int ig_widget_bg_solid_radius_100 = 0x7f07016c;
        public static int ig_widget_check_box_bg = 0x7f07016d;
        public static int ig_widget_check_box_unselect_bg = 0x7f07016e;
        public static int ig_widget_ic_check_box_normal = 0x7f07016f;
        public static int ig_widget_ic_check_box_selected = 0x7f070170;
        public static int ig_widget_selector_check_box = 0x7f070171;

        private drawable() { }
    }

    public static final class id {
        public static int achv_toast_achievement_name = 0x7f090039;
        public static int achv_toast_achievement_tips = 0x7f09003a;
        public static int achv_toast_content = 0x7f09003b;
        public static int achv_toast_icon = 0x7f09003c;
        public static int add_shortcut_btn = 0x7f09005e;
        public static int badge = 0x7f090080;
        public static int base_root = 0x7f090082;
        public static int btn_exit_game = 0x7f09008a;
        public static int btn_play_now = 0x7f09008d;
        public static int close_btn = 0x7f0900a6;
        public static int close_icon_view = 0x7f0900a7;
        public static int confirm_btn = 0x7f0900aa;
        public static int content_input = 0x7f0900af;
        public static int content_input_divider = 0x7f0900b0;
        public static int device_checkbox = 0x7f0900e1;
        public static int device_checkbox_container = 0x7f0900e2;
        public static int device_text = 0x7f0900e3;
        public static int dialog_prompt = 0x7f0900e8;
        public static int dialog_title = 0x7f0900e9;
        public static int exit_game_btn = 0x7f09010e;
        public static int fl_share_container = 0x7f09011e;
        public static int friend_bottom_divider = 0x7f090125;
        public static int friend_checkbox = 0x7f090126;
        public static int friend_item_list = 0x7f090127;
        public static int game_icon = 0x7f09012a;
        public static int game_icon_view = 0x7f09012b;
        public static int game_info_container = 0x7f09012c;
        public static int game_labels = 0x7f09012d;
        public static int game_name_view = 0x7f09012f;
        public static int game_score = 0x7f090130;
        public static int game_score_star = 0x7f090131;
        public static int game_title = 0x7f090132;
        public static int icon = 0x7f090148;
        public static int icon_view = 0x7f09014a;
        public static int input_container = 0x7f090154;
        public static int iv_red_point = 0x7f09015e;
        public static int keyboard_area = 0x7f090163;
        public static int label = 0x7f090164;
        public static int label_view = 0x7f090166;
        public static int online_status_view = 0x7f0901f8;
        public static int playtime_checkbox = 0x7f09020a;
        public static int playtime_checkbox_container = 0x7f09020b;
        public static int playtime_text = 0x7f09020c;
        public static int progress_circular = 0x7f090217;
        public static int rating_bar = 0x7f09021b;
        public static int rating_hint_view = 0x7f09021c;
        public static int rating_label = 0x7f09021d;
        public static int root_view = 0x7f09022c;
        public static int score_container = 0x7f090235;
        public static int scroll_view = 0x7f09023b;
        public static int share_item_list = 0x7f09024a;
        public static int share_to_friend_container = 0x7f09024b;
        public static int share_to_friend_edit_text = 0x7f09024c;
        public static int share_to_friend_send_button = 0x7f09024d;
        public static int shortcut_guide_root = 0x7f09024f;
        public static int submit_button = 0x7f09027c;
        public static int subtitle_view = 0x7f09027d;
        public static int text_num_limit_current = 0x7f0902bd;
        public static int text_num_limit_total = 0x7f0902be;
        public static int title_container = 0x7f0902c8;
        public static int title_tips_view = 0x7f0902ca;
        public static int title_view = 0x7f0902cb;
        public static int top_bg_view = 0x7f0902cf;
        public static int top_phone_view = 0x7f0902d0;

        private id() { }
    }

    public static final class layout {
        public static int ig_activity_landscape_input = 0x7f0c0038;
        public static int ig_layout_exit_game_guide_dialog = 0x7f0c003b;
        public static int ig_layout_menu_dialog = 0x7f0c003d;
        public static int ig_layout_review_drawer = 0x7f0c003e;
        public static int ig_layout_review_prompt_dialog = 0x7f0c003f;
        public static int ig_layout_share_to_friend_dialog = 0x7f0c0040;
        public static int ig_layout_share_user_dialog_item = 0x7f0c0041;
        public static int ig_layout_share_user_more_item = 0x7f0c0042;
        public static int ig_layout_shortcut_guide_dialog = 0x7f0c0043;
        public static int ig_layout_tap_share_dialog_item = 0x7f0c0044;
        public static int layout_achievement_toast = 0x7f0c004b;

        private layout() { }
    }

    public static final class style {
        public static int Base_LandscapeInputActivityTheme = 0x7f110012;
        public static int IgExitNavDialogTheme = 0x7f1100fa;
        public static int LandscapeInputActivityTheme = 0x7f1100fb;
        public static int heading_14_b = 0x7f110313;

        private style() { }
    }

    public static final class styleable {
        public static int RatingBar_rate_drawable;
        public static int RatingBar_rate_item_height = 1;
        public static int RatingBar_rate_item_size = 2;
        public static int RatingBar_rate_item_space = 3;
        public static int RatingBar_rate_score = 4;
        public static int RatingBar_rate_sec_drawable = 5;
        public static int RatingBar_rate_star_count = 6;
        public static int RatingBar_selectionMode = 7;
        public static int RatingBar_starSize = 8;
        public static int RatingBar_starSpacing = 9;
        public static int widget_CircleProgressBar_widget_inside_color;
        public static int widget_CircleProgressBar_widget_max_progress = 1;
        public static int widget_CircleProgressBar_widget_outside_color = 2;
        public static int widget_CircleProgressBar_widget_outside_radius = 3;
        public static int widget_CircleProgressBar_widget_progress = 4;
        public static int widget_CircleProgressBar_widget_progress_width = 5;
        public static int[] RatingBar = {
                0x7f030328, 0x7f030329, 0x7f03032a, 0x7f03032b,
                0x7f03032c, 0x7f03032d, 0x7f03032e, 0x7f030366,
                0x7f0303d2, 0x7f0303d3
        };
        public static int[] widget_CircleProgressBar = {
                0x7f03048e, 0x7f03048f, 0x7f030490, 0x7f030491,
                0x7f030492, 0x7f030493
        };

        private styleable() { }
    }
}
