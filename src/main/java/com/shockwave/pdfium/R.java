package com.shockwave.pdfium;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 0x7f040087;
        public static final int fontProviderAuthority = 0x7f04008a;
        public static final int fontProviderCerts = 0x7f04008b;
        public static final int fontProviderFetchStrategy = 0x7f04008c;
        public static final int fontProviderFetchTimeout = 0x7f04008d;
        public static final int fontProviderPackage = 0x7f04008e;
        public static final int fontProviderQuery = 0x7f04008f;

        public static final int fontStyle = 0x7f040090;
        public static final int fontWeight = 0x7f040092;
    }

    public static final class bool {
        private bool() {}
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 0x7f06004d;
        public static final int notification_icon_bg_color = 0x7f06004e;
        public static final int notification_material_background_media_default_color = 0x7f06004f;
        public static final int primary_text_default_material_dark = 0x7f060056;
        public static final int ripple_material_light = 0x7f06005b;
        public static final int secondary_text_default_material_dark = 0x7f06005c;
        public static final int secondary_text_default_material_light = 0x7f06005d;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f07004b;
        public static final int compat_button_inset_vertical_material = 0x7f07004c;
        public static final int compat_button_padding_horizontal_material = 0x7f07004d;
        public static final int compat_button_padding_vertical_material = 0x7f07004e;
        public static final int compat_control_corner_material = 0x7f07004f;
        public static final int notification_action_icon_size = 0x7f070069;
        public static final int notification_action_text_size = 0x7f07006a;
        public static final int notification_big_circle_margin = 0x7f07006b;
        public static final int notification_content_margin_start = 0x7f07006c;
        public static final int notification_large_icon_height = 0x7f07006d;
        public static final int notification_large_icon_width = 0x7f07006e;
        public static final int notification_main_column_padding_top = 0x7f07006f;
        public static final int notification_media_narrow_margin = 0x7f070070;
        public static final int notification_right_icon_size = 0x7f070071;
        public static final int notification_right_side_padding_top = 0x7f070072;
        public static final int notification_small_icon_background_padding = 0x7f070073;
        public static final int notification_small_icon_size_as_large = 0x7f070074;
        public static final int notification_subtext_size = 0x7f070075;
        public static final int notification_top_pad = 0x7f070076;
        public static final int notification_top_pad_large_text = 0x7f070077;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 0x7f0800b3;
        public static final int notification_bg = 0x7f0800b4;
        public static final int notification_bg_low = 0x7f0800b5;
        public static final int notification_bg_low_normal = 0x7f0800b6;
        public static final int notification_bg_low_pressed = 0x7f0800b7;
        public static final int notification_bg_normal = 0x7f0800b8;
        public static final int notification_bg_normal_pressed = 0x7f0800b9;
        public static final int notification_icon_background = 0x7f0800ba;
        public static final int notification_template_icon_bg = 0x7f0800bb;
        public static final int notification_template_icon_low_bg = 0x7f0800bc;
        public static final int notification_tile_bg = 0x7f0800bd;
        public static final int notify_panel_notification_icon_bg = 0x7f0800be;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 0x7f090007;
        public static final int action_container = 0x7f09000f;
        public static final int action_divider = 0x7f090011;
        public static final int action_image = 0x7f090012;
        public static final int action_text = 0x7f090018;
        public static final int actions = 0x7f090019;
        public static final int async = 0x7f09004b;
        public static final int blocking = 0x7f090051;
        public static final int cancel_action = 0x7f090057;
        public static final int chronometer = 0x7f09005d;
        public static final int end_padder = 0x7f09007b;
        public static final int forever = 0x7f090099;
        public static final int icon = 0x7f0900a0;
        public static final int icon_group = 0x7f0900a1;
        public static final int info = 0x7f0900a9;
        public static final int italic = 0x7f0900ae;
        public static final int line1 = 0x7f0900b4;
        public static final int line3 = 0x7f0900b5;
        public static final int media_actions = 0x7f0900c2;
        public static final int normal = 0x7f0900c8;
        public static final int notification_background = 0x7f0900c9;
        public static final int notification_main_column = 0x7f0900ca;
        public static final int notification_main_column_container = 0x7f0900cb;
        public static final int right_icon = 0x7f0900dc;
        public static final int right_side = 0x7f0900dd;
        public static final int status_bar_latest_event_content = 0x7f090104;
        public static final int text = 0x7f090115;
        public static final int text2 = 0x7f090116;
        public static final int time = 0x7f09011b;
        public static final int title = 0x7f09011c;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f0a0002;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0004;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 0x7f0b0034;
        public static final int notification_action_tombstone = 0x7f0b0035;
        public static final int notification_media_action = 0x7f0b0036;
        public static final int notification_media_cancel_action = 0x7f0b0037;
        public static final int notification_template_big_media = 0x7f0b0038;
        public static final int notification_template_big_media_custom = 0x7f0b0039;
        public static final int notification_template_big_media_narrow = 0x7f0b003a;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b003b;
        public static final int notification_template_custom_big = 0x7f0b003c;
        public static final int notification_template_icon_group = 0x7f0b003d;
        public static final int notification_template_lines_media = 0x7f0b003e;
        public static final int notification_template_media = 0x7f0b003f;
        public static final int notification_template_media_custom = 0x7f0b0040;
        public static final int notification_template_part_chronometer = 0x7f0b0041;
        public static final int notification_template_part_time = 0x7f0b0042;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 0x7f0d00a0;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 0x7f0e00fa;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e00fb;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e00fc;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e00fd;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e00fe;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e00ff;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0100;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e0101;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0102;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0103;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e016c;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e016d;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {
            0x7f04008a, 0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f04008f};
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040087, 0x7f040090, 0x7f040091, 0x7f040092, 0x7f04016a};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
