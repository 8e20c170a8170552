package com.u3d.webglhost;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034150;
        public static int red = 2131034357;
        public static int split_line_0 = 2131034387;
        public static int split_line_1 = 2131034388;
        public static int split_line_2 = 2131034389;
        public static int white = 2131034548;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int close_icon = 2131165312;
        public static int debug_icon = 2131165318;
        public static int ellipsis_icon = 2131165332;
        public static int favicon = 2131165333;
        public static int navigation_bar = 2131165628;
        public static int redo_icon = 2131165652;
        public static int rounded_rect_12 = 2131165654;
        public static int rounded_rect_24 = 2131165655;
        public static int rounded_rect_999 = 2131165656;
    }

    public static final class id {
        private id() {
        }

        public static int action_button_clean = 2131296324;
        public static int action_button_close = 2131296325;
        public static int action_button_debug = 2131296326;
        public static int action_button_more = 2131296327;
        public static int action_button_redo = 2131296328;
        public static int action_button_vconsole = 2131296329;
        public static int action_cpu_profiler = 2131296332;
        public static int action_export_logManager = 2131296334;
        public static int action_memory_profiler_takeSnapshot = 2131296337;
        public static int action_open_app_info = 2131296344;
        public static int averageFrameRate = 2131296383;
        public static int control_csharp_debugger = 2131296434;
        public static int control_debug = 2131296435;
        public static int control_profiler = 2131296436;
        public static int cpu = 2131296440;
        public static int debug_commit_id = 2131296464;
        public static int debug_cpu = 2131296465;
        public static int debug_fps = 2131296466;
        public static int debug_memory = 2131296467;
        public static int debug_profiler = 2131296468;
        public static int edit_text = 2131296514;
        public static int frameRate = 2131296548;
        public static int game_icon = 2131296554;
        public static int game_name = 2131296558;
        public static int heapTotal = 2131296576;
        public static int heapTotalVal = 2131296577;
        public static int host_platform_container = 2131296583;
        public static int imageView = 2131296591;
        public static int loadTime = 2131296631;
        public static int loading_frame_layout = 2131296636;
        public static int loading_progress_bar = 2131296639;
        public static int loading_text_view = 2131296641;
        public static int mask_view = 2131296667;
        public static int mem = 2131296689;
        public static int memUsage = 2131296690;
        public static int menu_debug = 2131296692;
        public static int menu_debug_cancel = 2131296693;
        public static int menu_more = 2131296694;
        public static int menu_more_cancel = 2131296695;
        public static int navigation_bar = 2131296744;
        public static int previewView = 2131296788;
        public static int progressBar = 2131296789;
        public static int simple_dialog = 2131296851;
        public static int simple_dialog_cancel = 2131296852;
        public static int simple_dialog_textView = 2131296853;
        public static int v8ExternalMem = 2131297026;
        public static int v_console = 2131297027;
        public static int v_console_txt = 2131297028;
    }

    public static final class layout {
        private layout() {
        }

        public static int camera_view = 2131492898;
        public static int keyboard_edittext = 2131492937;
        public static int layout_custom = 2131492940;
        public static int loading_layout = 2131492943;
        public static int menu_view = 2131492961;
        public static int menu_view_land = 2131492962;
        public static int simple_dialog = 2131493016;
        public static int simple_dialog_land = 2131493017;
        public static int v_console = 2131493042;
        public static int window_profiler = 2131493049;
    }

    public static final class string {
        private string() {
        }

        public static int app_version = 2131755052;
        public static int cancel = 2131755068;
        public static int clean = 2131755073;
        public static int close = 2131755075;
        public static int close_csharp_debugger = 2131755076;
        public static int close_debug = 2131755077;
        public static int close_profiler = 2131755078;
        public static int debug = 2131755086;
        public static int debug_menu_title = 2131755087;
        public static int export_logManager = 2131755098;
        public static int game_name = 2131755102;
        public static int memory_profiler_takeSnapshot = 2131755191;
        public static int more = 2131755258;
        public static int open_csharp_debugger = 2131755296;
        public static int open_debug = 2131755297;
        public static int open_profiler = 2131755298;
        public static int redo = 2131755304;
        public static int start_and_play = 2131755386;
        public static int start_cpu_profiler = 2131755387;
        public static int stop_cpu_profiler = 2131755389;
        public static int vconsole = 2131755404;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_AppCompat_Host_Transparent = 2131820988;
        public static int fontStyle = 2131821328;
        public static int fontStyle_small = 2131821329;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_provider_paths = 2131951618;
    }
}
