package io.adn.sdk;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int adn_bgd_button = 2131230815;
        public static int adn_ic_close = 2131230816;
        public static int adn_ic_info = 2131230817;
        public static int adn_ic_pause = 2131230818;
        public static int adn_ic_play = 2131230819;
        public static int adn_ic_skip = 2131230820;
        public static int adn_ic_volume_off = 2131230821;
        public static int adn_ic_volume_up = 2131230822;
    }

    public static final class layout {
        private layout() {}
        public static int adn__view_video = 2131558438;
    }

    public static final class style {
        private style() {}
        public static int AdnFullscreenAdActivity = 2131951616;
    }

    public static final class string {
        private string() {}
        public static int adn__close_button_content_description = 2131886114;
        public static int adn__get = 2131886115;
        public static int adn__install = 2131886116;
        public static int adn__learn_more = 2131886117;
        public static int adn__loading = 2131886118;
    }
}
