package com.telnerel.presenter;

public final class R {
    public static final class drawable {
        public static final int archive = 0x7f020000;
        public static final int border_background = 0x7f020001;
        public static final int buttonbg = 0x7f020002;
        public static final int download = 0x7f020003;
        public static final int feedview_backarrow = 0x7f020004;
        public static final int feedview_down = 0x7f020005;
        public static final int feedview_refresh = 0x7f020006;
        public static final int feedview_up = 0x7f020007;
        public static final int folder = 0x7f020008;
        public static final int folder_photos = 0x7f020009;
        public static final int folder_public = 0x7f02000a;
        public static final int folder_star = 0x7f02000b;
        public static final int folder_user = 0x7f02000c;
        public static final int ic_button_add_person = 0x7f02000d;
        public static final int ic_button_back = 0x7f02000e;
        public static final int ic_button_cancel = 0x7f02000f;
        public static final int ic_button_edit = 0x7f020010;
        public static final int ic_button_refresh = 0x7f020011;
        public static final int ic_button_star = 0x7f020012;
        public static final int keynote = 0x7f020014;
        public static final int load_bg = 0x7f020015;
        public static final int load_logo = 0x7f020016;
        public static final int login_cursor = 0x7f020017;
        public static final int numbers = 0x7f020018;
        public static final int page_white = 0x7f020019;
        public static final int page_white_acrobat = 0x7f02001a;
        public static final int page_white_actionscript = 0x7f02001b;
        public static final int page_white_c = 0x7f02001c;
        public static final int page_white_code = 0x7f02001d;
        public static final int page_white_compressed = 0x7f02001e;
        public static final int page_white_cplusplus = 0x7f02001f;
        public static final int page_white_csharp = 0x7f020020;
        public static final int page_white_cup = 0x7f020021;
        public static final int page_white_dvd = 0x7f020022;
        public static final int page_white_excel = 0x7f020023;
        public static final int page_white_film = 0x7f020024;
        public static final int page_white_flash = 0x7f020025;
        public static final int page_white_gear = 0x7f020026;
        public static final int page_white_h = 0x7f020027;
        public static final int page_white_js = 0x7f020028;
        public static final int page_white_paint = 0x7f020029;
        public static final int page_white_php = 0x7f02002a;
        public static final int page_white_picture = 0x7f02002b;
        public static final int page_white_powerpoint = 0x7f02002c;
        public static final int page_white_ruby = 0x7f02002d;
        public static final int page_white_sound = 0x7f02002e;
        public static final int page_white_text = 0x7f02002f;
        public static final int page_white_tux = 0x7f020030;
        public static final int page_white_vector = 0x7f020031;
        public static final int page_white_visualstudio = 0x7f020032;
        public static final int page_white_word = 0x7f020033;
        public static final int pages = 0x7f020034;
    }
    public static final class layout {
        public static final int feedview = 0x7f030000;
        public static final int login = 0x7f030001;
        public static final int login_textfield = 0x7f030002;
        public static final int tabview = 0x7f030003;
        public static final int videoview = 0x7f030004;
        public static final int webview = 0x7f030005;
        public static final int zipadiplayer = 0x7f030006;
    }
    public static final class id {
        public static final int FeedViewBackButton = 0x7f060001;
        public static final int FeedViewRefreshButton = 0x7f060002;
        public static final int Password = 0x7f060005;
        public static final int RootLayout = 0x7f060006;
        public static final int TextViewTitle = 0x7f060003;
        public static final int Username = 0x7f060004;
        public static final int VideoView = 0x7f06000a;
        public static final int WebView = 0x7f06000b;
        public static final int NorrorioContentLayout = 0x7f06000d;
        public static final int NorrorioScrollView = 0x7f06000c;
        public static final int imageView1 = 0x7f060000;
        public static final int tabBackgroundView = 0x7f060008;
        public static final int tabLinearLayout = 0x7f060007;
        public static final int tabTopLine = 0x7f060009;
    }
    public static final class color {
        public static final int primary = 0x7f040000;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int telnerel_appkey = 0x7f050001;
        public static final int telnerel_server = 0x7f050002;
        public static final int icon_name = 0x7f050003;
    }
}
