package com.quasavex.cortexdecoderlibrary;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int primary_text_default_material_dark = 2131493039;
        public static final int ripple_material_light = 2131493049;
        public static final int secondary_text_default_material_dark = 2131493056;
        public static final int secondary_text_default_material_light = 2131493057;
    }

    public static final class dimen {
        public static final int notification_large_icon_height = 2131296339;
        public static final int notification_large_icon_width = 2131296340;
        public static final int notification_subtext_size = 2131296341;
    }

    public static final class drawable {
        public static final int notification_template_icon_bg = 2130838011;
    }

    public static final class id {
        public static final int action0 = 2131558739;
        public static final int action_divider = 2131558743;
        public static final int bottom = 2131558433;
        public static final int cancel_action = 2131558740;
        public static final int chronometer = 2131558746;
        public static final int end = 2131558434;
        public static final int end_padder = 2131558750;
        public static final int icon = 2131558515;
        public static final int info = 2131558749;
        public static final int left = 2131558435;
        public static final int line1 = 2131558744;
        public static final int line3 = 2131558748;
        public static final int media_actions = 2131558742;
        public static final int none = 2131558456;
        public static final int normal = 2131558459;
        public static final int right = 2131558436;
        public static final int start = 2131558437;
        public static final int status_bar_latest_event_content = 2131558741;
        public static final int text = 2131558661;
        public static final int text2 = 2131558747;
        public static final int time = 2131558745;
        public static final int title = 2131558516;
        public static final int top = 2131558438;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427331;
        public static final int status_bar_notification_info_maxnum = 2131427333;
    }

    public static final class layout {
        public static final int notification_media_action = 2130903106;
        public static final int notification_media_cancel_action = 2130903107;
        public static final int notification_template_big_media = 2130903108;
        public static final int notification_template_big_media_narrow = 2130903109;
        public static final int notification_template_media = 2130903111;
        public static final int notification_template_part_chronometer = 2130903112;
        public static final int notification_template_part_time = 2130903113;
    }

    public static final class raw {
        public static final int beep = 2131099649;
        public static final int carbiliconbeep = 2131099652;
        public static final int computerboop = 2131099653;
        public static final int tonebeep = 2131099656;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131165221;
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
