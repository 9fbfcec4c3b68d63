package com.example;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165298;

        public static int ic_launcher_foreground = 2131165299;

        public static int ic_launcher_foreground_asset_1787732630573 = 2131165300;

        public static int img_kassenbuch_banner_1786875577985 = 2131165301;

        public static int img_welcome_hero_1786227476249 = 2131165302;

        public static int kassenbuch_logo_1786883031015 = 2131165303;

        public static int realistic_luxury_cashbook_logo_1787738164437 = 2131165317;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;

        public static int ic_launcher_round = 2131492865;
    }

    public static final class color {
        private color() {}

        public static int black = 2131034145;

        public static int purple_200 = 2131034199;

        public static int purple_500 = 2131034200;

        public static int purple_700 = 2131034201;

        public static int teal_200 = 2131034214;

        public static int teal_700 = 2131034215;

        public static int white = 2131034220;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131623964;
    }

    public static final class style {
        private style() {}

        public static int Theme_MyApplication = 2131689743;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131820544;

        public static int data_extraction_rules = 2131820545;
    }
}
