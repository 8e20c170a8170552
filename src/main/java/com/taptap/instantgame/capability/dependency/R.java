package com.taptap.instantgame.capability.dependency;

public final class R {
  private R() {
  }

  public static final class id {
    public static int game_icon = 2131296554;
    public static int game_labels = 2131296557;
    public static int game_score = 2131296560;
    public static int game_score_star = 2131296561;
    public static int game_title = 2131296562;
    public static int iv_close = 2131296603;
    public static int iv_menu = 2131296605;
    public static int launch_button = 2131296617;
    public static int ll_menu = 2131296629;
    public static int loading_nav_bar_container = 2131296637;
    public static int rectangle = 2131296799;
    public static int score_container = 2131296821;
    public static int tv_text = 2131297015;

    private id() {
    }
  }

  public static final class drawable {
    public static int bg_minisdk_debug_tips_bg = 2131165295;
    public static int ig_bottom_sheet = 2131165497;
    public static int ig_ellipse = 2131165504;
    public static int ig_game_close = 2131165511;
    public static int ig_game_star_icon_grey = 2131165514;
    public static int ig_loading_nav_bg = 2131165526;
    public static int ig_loading_nav_btn_launch_bg = 2131165527;
    public static int ig_menu_bg = 2131165528;

    private drawable() {
    }
  }

  public static final class color {
    public static int ig_keep_white_60 = 2131034223;
    public static int ig_loading_nav_bg_color = 2131034224;
    public static int ig_v3_extension_shadow_bg_white = 2131034229;

    private color() {
    }
  }
  public static final class string {

    public static int ig_launch_game = 2131755130;
    public static int close = 2131755075;
    public static int more = 2131755258;
    public static int miniapp_tips_debug = 2131755194;

    private string() {
    }
  }

  public static final class layout {
    public static int ig_loading_nav_bar_layout = 2131492933;
    public static int ig_layout_menu = 2131492924;
    public static int minisdk_layout_debug_tips = 2131492967;

    private layout() {
    }
  }

  public static final class style {
    public static int GameBottomSheetDialogTheme = 2131820793;

    private style() {
    }
  }
}
