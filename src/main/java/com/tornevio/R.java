package com.tornevio;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 2131099681;
        public static int colorAccent = 2131099700;
        public static int colorTornevioWhite = 2131099701;
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int ic_launcher_background = 2131099764;
        public static int my_custom_color = 2131100423;
        public static int white = 2131100448;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131230892;
        public static int ic_launcher_foreground = 2131230893;
        public static int ic_push_icon = 2131230901;
        public static int splash = 2131230986;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131492892;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_round = 2131689475;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131886108;
        public static int custom_url_scheme = 2131886154;
        public static int default_web_client_id = 2131886155;
        public static int firebase_database_url = 2131886165;
        public static int gcm_defaultSenderId = 2131886166;
        public static int google_api_key = 2131886167;
        public static int google_app_id = 2131886168;
        public static int google_crash_reporting_api_key = 2131886169;
        public static int google_storage_bucket = 2131886170;
        public static int package_name = 2131886301;
        public static int project_id = 2131886307;
        public static int title_activity_main = 2131886315;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131951627;
        public static int AppTheme_NoActionBar = 2131951628;
        public static int AppTheme_NoActionBarLaunch = 2131951629;
        public static int AppTheme_SplashScreen = 2131951630;
    }
    public static final class xml {
        private xml() {}
        public static int config = 2132082692;
        public static int file_paths = 2132082693;
    }
}
