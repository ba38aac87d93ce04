package org.cocos2dx.lib;

public final class R {

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f070029;
    }


    public static final class color {
        public static final int notification_action_color_filter = 0x7f0b0000;
        public static final int notification_icon_bg_color = 0x7f0b005a;
        public static final int ripple_material_light = 0x7f0b0067;
        public static final int secondary_text_default_material_light = 0x7f0b0069;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0a0000;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0d0004;
    }

    public static final class styleable {

        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout
        };
        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontProviderAuthority}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontProviderCerts}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderCerts = 3;
        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontProviderFetchStrategy}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontProviderFetchTimeout}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontProviderPackage}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderPackage = 1;
        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontProviderQuery}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                R.attr.fontStyle,
                R.attr.font,
                R.attr.fontWeight
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontWeight = 1;

        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_font = 4;

        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_fontStyle = 3;

        /**
         * <p>This symbol is the offset where the {@link org.cocos2dx.lib.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f090086;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f090087;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f090121;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f09008a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f09008c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f09008e;
        public static final int Widget_Compat_NotificationActionText = 0x7f09008f;
    }

    public static final class layout {
        public static final int notification_action = 0x7f040038;
        public static final int notification_action_tombstone = 0x7f040039;
        public static final int notification_template_custom_big = 0x7f040040;
        public static final int notification_template_icon_group = 0x7f040041;
        public static final int notification_template_part_chronometer = 0x7f040045;
        public static final int notification_template_part_time = 0x7f040046;
    }

    public static final class id {
        public static final int action_container = 0x7f0c00e4;
        public static final int action_divider = 0x7f0c00eb;
        public static final int action_image = 0x7f0c00e5;
        public static final int action_text = 0x7f0c00e6;
        public static final int actions = 0x7f0c00f4;
        public static final int async = 0x7f0c0034;
        public static final int blocking = 0x7f0c0035;
        public static final int chronometer = 0x7f0c00f0;
        public static final int forever = 0x7f0c0036;
        public static final int icon = 0x7f0c0059;
        public static final int icon_group = 0x7f0c00f5;
        public static final int info = 0x7f0c00f1;
        public static final int italic = 0x7f0c0037;
        public static final int line1 = 0x7f0c0005;
        public static final int line3 = 0x7f0c0006;
        public static final int normal = 0x7f0c0024;
        public static final int notification_background = 0x7f0c00f2;
        public static final int notification_main_column = 0x7f0c00ed;
        public static final int notification_main_column_container = 0x7f0c00ec;
        public static final int right_icon = 0x7f0c00f3;
        public static final int right_side = 0x7f0c00ee;
        public static final int tag_transition_group = 0x7f0c000a;
        public static final int text = 0x7f0c000b;
        public static final int text2 = 0x7f0c000c;
        public static final int time = 0x7f0c00ef;
        public static final int title = 0x7f0c000d;
    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f020181;
        public static final int notification_bg = 0x7f020182;
        public static final int notification_bg_low = 0x7f020183;
        public static final int notification_bg_low_normal = 0x7f020184;
        public static final int notification_bg_low_pressed = 0x7f020185;
        public static final int notification_bg_normal = 0x7f020186;
        public static final int notification_bg_normal_pressed = 0x7f020187;
        public static final int notification_icon_background = 0x7f020188;
        public static final int notification_template_icon_bg = 0x7f02021d;
        public static final int notification_template_icon_low_bg = 0x7f02021e;
        public static final int notification_tile_bg = 0x7f020189;
        public static final int notify_panel_notification_icon_bg = 0x7f02018a;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f080061;
        public static final int compat_button_inset_vertical_material = 0x7f080062;
        public static final int compat_button_padding_horizontal_material = 0x7f080063;
        public static final int compat_button_padding_vertical_material = 0x7f080064;
        public static final int compat_control_corner_material = 0x7f080065;
        public static final int notification_action_icon_size = 0x7f080071;
        public static final int notification_action_text_size = 0x7f080072;
        public static final int notification_big_circle_margin = 0x7f080073;
        public static final int notification_content_margin_start = 0x7f080012;
        public static final int notification_large_icon_height = 0x7f080074;
        public static final int notification_large_icon_width = 0x7f080075;
        public static final int notification_main_column_padding_top = 0x7f080013;
        public static final int notification_media_narrow_margin = 0x7f080014;
        public static final int notification_right_icon_size = 0x7f080076;
        public static final int notification_right_side_padding_top = 0x7f080010;
        public static final int notification_small_icon_background_padding = 0x7f080077;
        public static final int notification_small_icon_size_as_large = 0x7f080078;
        public static final int notification_subtext_size = 0x7f080079;
        public static final int notification_top_pad = 0x7f08007a;
        public static final int notification_top_pad_large_text = 0x7f08007b;
    }

    public static final class attr {

        public static final int font = 0x7f010100;
        public static final int fontProviderAuthority = 0x7f0100f9;
        public static final int fontProviderCerts = 0x7f0100fc;
        public static final int fontProviderFetchStrategy = 0x7f0100fd;
        public static final int fontProviderFetchTimeout = 0x7f0100fe;
        public static final int fontProviderPackage = 0x7f0100fa;
        public static final int fontProviderQuery = 0x7f0100fb;
        public static final int fontStyle = 0x7f0100ff;
        public static final int fontWeight = 0x7f010101;

    }
}
