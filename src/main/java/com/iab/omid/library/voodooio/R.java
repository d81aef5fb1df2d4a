package com.iab.omid.library.voodooio;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 2130968627;
        public static int font = 2130968767;
        public static int fontProviderAuthority = 2130968769;
        public static int fontProviderCerts = 2130968770;
        public static int fontProviderFetchStrategy = 2130968772;
        public static int fontProviderFetchTimeout = 2130968773;
        public static int fontProviderPackage = 2130968774;
        public static int fontProviderQuery = 2130968775;
        public static int fontStyle = 2130968777;
        public static int fontVariationSettings = 2130968778;
        public static int fontWeight = 2130968779;
        public static int ttcIndex = 2130969140;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 2131099921;
        public static int notification_icon_bg_color = 2131099922;
        public static int ripple_material_light = 2131099935;
        public static int secondary_text_default_material_light = 2131099937;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165294;
        public static int compat_button_inset_vertical_material = 2131165295;
        public static int compat_button_padding_horizontal_material = 2131165296;
        public static int compat_button_padding_vertical_material = 2131165297;
        public static int compat_control_corner_material = 2131165298;
        public static int compat_notification_large_icon_max_height = 2131165299;
        public static int compat_notification_large_icon_max_width = 2131165300;
        public static int notification_action_icon_size = 2131165651;
        public static int notification_action_text_size = 2131165652;
        public static int notification_big_circle_margin = 2131165653;
        public static int notification_content_margin_start = 2131165654;
        public static int notification_large_icon_height = 2131165655;
        public static int notification_large_icon_width = 2131165656;
        public static int notification_main_column_padding_top = 2131165657;
        public static int notification_media_narrow_margin = 2131165658;
        public static int notification_right_icon_size = 2131165659;
        public static int notification_right_side_padding_top = 2131165660;
        public static int notification_small_icon_background_padding = 2131165661;
        public static int notification_small_icon_size_as_large = 2131165662;
        public static int notification_subtext_size = 2131165663;
        public static int notification_top_pad = 2131165664;
        public static int notification_top_pad_large_text = 2131165665;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131231351;
        public static int notification_bg = 2131231352;
        public static int notification_bg_low = 2131231353;
        public static int notification_bg_low_normal = 2131231354;
        public static int notification_bg_low_pressed = 2131231355;
        public static int notification_bg_normal = 2131231356;
        public static int notification_bg_normal_pressed = 2131231357;
        public static int notification_icon_background = 2131231358;
        public static int notification_template_icon_bg = 2131231360;
        public static int notification_template_icon_low_bg = 2131231361;
        public static int notification_tile_bg = 2131231362;
        public static int notify_panel_notification_icon_bg = 2131231363;

        private drawable() {}
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361799;
        public static int accessibility_custom_action_0 = 2131361800;
        public static int accessibility_custom_action_1 = 2131361801;
        public static int accessibility_custom_action_10 = 2131361802;
        public static int accessibility_custom_action_11 = 2131361803;
        public static int accessibility_custom_action_12 = 2131361804;
        public static int accessibility_custom_action_13 = 2131361805;
        public static int accessibility_custom_action_14 = 2131361806;
        public static int accessibility_custom_action_15 = 2131361807;
        public static int accessibility_custom_action_16 = 2131361808;
        public static int accessibility_custom_action_17 = 2131361809;
        public static int accessibility_custom_action_18 = 2131361810;
        public static int accessibility_custom_action_19 = 2131361811;
        public static int accessibility_custom_action_2 = 2131361812;
        public static int accessibility_custom_action_20 = 2131361813;
        public static int accessibility_custom_action_21 = 2131361814;
        public static int accessibility_custom_action_22 = 2131361815;
        public static int accessibility_custom_action_23 = 2131361816;
        public static int accessibility_custom_action_24 = 2131361817;
        public static int accessibility_custom_action_25 = 2131361818;
        public static int accessibility_custom_action_26 = 2131361819;
        public static int accessibility_custom_action_27 = 2131361820;
        public static int accessibility_custom_action_28 = 2131361821;
        public static int accessibility_custom_action_29 = 2131361822;
        public static int accessibility_custom_action_3 = 2131361823;
        public static int accessibility_custom_action_30 = 2131361824;
        public static int accessibility_custom_action_31 = 2131361825;
        public static int accessibility_custom_action_4 = 2131361826;
        public static int accessibility_custom_action_5 = 2131361827;
        public static int accessibility_custom_action_6 = 2131361828;
        public static int accessibility_custom_action_7 = 2131361829;
        public static int accessibility_custom_action_8 = 2131361830;
        public static int accessibility_custom_action_9 = 2131361831;
        public static int action_container = 2131361841;
        public static int action_divider = 2131361843;
        public static int action_image = 2131361844;
        public static int action_text = 2131361851;
        public static int actions = 2131361852;
        public static int async = 2131361894;
        public static int blocking = 2131361903;
        public static int chronometer = 2131361939;
        public static int dialog_button = 2131361961;
        public static int forever = 2131362036;
        public static int icon = 2131362090;
        public static int icon_group = 2131362092;
        public static int info = 2131362098;
        public static int italic = 2131362112;
        public static int line1 = 2131362135;
        public static int line3 = 2131362136;
        public static int normal = 2131362417;
        public static int notification_background = 2131362418;
        public static int notification_main_column = 2131362419;
        public static int notification_main_column_container = 2131362420;
        public static int right_icon = 2131362452;
        public static int right_side = 2131362454;
        public static int tag_accessibility_actions = 2131362520;
        public static int tag_accessibility_clickable_spans = 2131362521;
        public static int tag_accessibility_heading = 2131362522;
        public static int tag_accessibility_pane_title = 2131362523;
        public static int tag_screen_reader_focusable = 2131362527;
        public static int tag_transition_group = 2131362529;
        public static int tag_unhandled_key_event_manager = 2131362530;
        public static int tag_unhandled_key_listeners = 2131362531;
        public static int text = 2131362533;
        public static int text2 = 2131362534;
        public static int time = 2131362540;
        public static int title = 2131362542;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427361;

        private integer() {}
    }

    public static final class layout {
        public static int custom_dialog = 2131558455;
        public static int notification_action = 2131558582;
        public static int notification_action_tombstone = 2131558583;
        public static int notification_template_custom_big = 2131558590;
        public static int notification_template_icon_group = 2131558591;
        public static int notification_template_part_chronometer = 2131558595;
        public static int notification_template_part_time = 2131558596;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886591;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131951956;
        public static int TextAppearance_Compat_Notification_Info = 2131951957;
        public static int TextAppearance_Compat_Notification_Line2 = 2131951959;
        public static int TextAppearance_Compat_Notification_Time = 2131951962;
        public static int TextAppearance_Compat_Notification_Title = 2131951964;
        public static int Widget_Compat_NotificationActionContainer = 2131952080;
        public static int Widget_Compat_NotificationActionText = 2131952081;

        private style() {}
    }

    public static final class styleable {
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968627, 2130968810};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = new int[]{2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968767, 2130968777, 2130968778, 2130968779, 2130969140};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[]{16843173, 16844052};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        private styleable() {}
    }
}
