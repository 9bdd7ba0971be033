package ru.alleno.apgps;

public final class R {
  public static final class string {
    public static final int app_name = 2131165395;
    public static final int common_google_play_services_enable_button = 2131165203;
    public static final int common_google_play_services_enable_text = 2131165204;
    public static final int common_google_play_services_enable_title = 2131165205;
    public static final int common_google_play_services_install_button = 2131165206;
    public static final int common_google_play_services_install_text = 2131165207;
    public static final int common_google_play_services_install_title = 2131165208;
    public static final int common_google_play_services_notification_channel_name = 2131165209;
    public static final int common_google_play_services_notification_ticker = 2131165210;
    public static final int common_google_play_services_unknown_issue = 2131165211;
    public static final int common_google_play_services_unsupported_text = 2131165212;
    public static final int common_google_play_services_update_button = 2131165213;
    public static final int common_google_play_services_update_text = 2131165214;
    public static final int common_google_play_services_update_title = 2131165215;
    public static final int common_google_play_services_updating_text = 2131165216;
    public static final int common_google_play_services_wear_update_text = 2131165217;
    public static final int common_open_on_phone = 2131165218;
    public static final int common_signin_button_text = 2131165219;
    public static final int common_signin_button_text_long = 2131165220;
    public static final int notification_label_text = 2131165612;
    public static final int notification_title_text = 2131165618;
    public static final int notification_text = 2131165613;
    public static final int notification_ticker_text = 2131165617;
    public static final int notification_ticker_preparing_text = 2131165615;
    public static final int notification_ticker_error_text = 2131165614;
    public static final int notification_ticker_sleeping_text = 2131165616;
  }
  public static final class id {
    public static final int none = 2131558456;
    public static final int standard = 2131558457;
    public static final int auto = 2131558469;
    public static final int light = 2131558503;
    public static final int dark = 2131558502;
    public static final int icon_only = 2131558500;
    public static final int wide = 2131558501;
    public static final int adjust_height = 2131558493;
    public static final int adjust_width = 2131558494;
  }
  public static final class drawable {
    public static final int common_full_open_on_phone = 2130837627;
    public static final int common_google_signin_btn_icon_dark = 2130837628;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837629;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837630;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2130837631;
    public static final int common_google_signin_btn_icon_disabled = 2130837632;
    public static final int common_google_signin_btn_icon_light = 2130837633;
    public static final int common_google_signin_btn_icon_light_focused = 2130837634;
    public static final int common_google_signin_btn_icon_light_normal = 2130837635;
    public static final int common_google_signin_btn_icon_light_normal_background = 2130837636;
    public static final int common_google_signin_btn_text_dark = 2130837637;
    public static final int common_google_signin_btn_text_dark_focused = 2130837638;
    public static final int common_google_signin_btn_text_dark_normal = 2130837639;
    public static final int common_google_signin_btn_text_dark_normal_background = 2130837640;
    public static final int common_google_signin_btn_text_disabled = 2130837641;
    public static final int common_google_signin_btn_text_light = 2130837642;
    public static final int common_google_signin_btn_text_light_focused = 2130837643;
    public static final int common_google_signin_btn_text_light_normal = 2130837644;
    public static final int common_google_signin_btn_text_light_normal_background = 2130837645;
    public static final int googleg_standard_color_18 = 2130837691;
    public static final int googleg_disabled_color_18 = 2130837690;
    public static final int service_gps_tracking = 2130837876;
    public static final int service_gps_tracking_error = 2130837877;
    public static final int service_gps_tracking_large = 2130837878;
    public static final int service_gps_tracking_large_error = 2130837879;
    public static final int service_gps_tracking_loading = 2130837880;
    public static final int service_gps_tracking_paused = 2130837881;
    public static final int service_gps_tracking_preparing_anim_0 = 2130837882;
    public static final int service_gps_tracking_preparing_anim_1 = 2130837883;
  }
  public static final class color {
    public static final int common_google_signin_btn_text_dark = 2131493104;
    public static final int common_google_signin_btn_text_dark_default = 2131492930;
    public static final int common_google_signin_btn_text_dark_disabled = 2131492931;
    public static final int common_google_signin_btn_text_dark_focused = 2131492932;
    public static final int common_google_signin_btn_text_dark_pressed = 2131492933;
    public static final int common_google_signin_btn_text_light = 2131493105;
    public static final int common_google_signin_btn_text_light_default = 2131492934;
    public static final int common_google_signin_btn_text_light_disabled = 2131492935;
    public static final int common_google_signin_btn_text_light_focused = 2131492936;
    public static final int common_google_signin_btn_text_light_pressed = 2131492937;
    public static final int common_google_signin_btn_tint = 2131493106;
    public static final int notification_color = 2131493031;
  }
  public static final class integer {
    public static final int google_play_services_version = 2131427332;
  }
  public static final class attr {
    public static final int imageAspectRatio = 2130772121;
    public static final int imageAspectRatioAdjust = 2130772120;
    public static final int circleCrop = 2130772122;
    public static final int buttonSize = 2130772147;
    public static final int colorScheme = 2130772148;
    public static final int scopeUris = 2130772149;
  }
  public static final class styleable {
    public static final int[] LoadingImageView = new int[] {
        0x7f010098, 0x7f010099, 0x7f01009a
        };
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int LoadingImageView_circleCrop = 2;
    public static final int[] SignInButton = new int[] {
        0x7f0100b3, 0x7f0100b4, 0x7f0100b5
        };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
