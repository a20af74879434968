package net.zalvovan.m.billing.raven;

public final class R
{
    public static final class attr
    {
        public static final int buttonSize = 0x7f03003f;
        public static final int circleCrop = 0x7f03004c;
        public static final int colorScheme = 0x7f03005b;
        public static final int font = 0x7f03008a;
        public static final int fontProviderAuthority = 0x7f03008c;
        public static final int fontProviderCerts = 0x7f03008d;
        public static final int fontProviderFetchStrategy = 0x7f03008e;
        public static final int fontProviderFetchTimeout = 0x7f03008f;
        public static final int fontProviderPackage = 0x7f030090;
        public static final int fontProviderQuery = 0x7f030091;
        public static final int fontStyle = 0x7f030092;
        public static final int fontWeight = 0x7f030093;
        public static final int imageAspectRatio = 0x7f03009e;
        public static final int imageAspectRatioAdjust = 0x7f03009f;
        public static final int scopeUris = 0x7f0300d5;
    }

    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class color
    {
        public static final int common_google_signin_btn_text_dark = 0x7f050040;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050041;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050042;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050043;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f050044;
        public static final int common_google_signin_btn_text_light = 0x7f050045;
        public static final int common_google_signin_btn_text_light_default = 0x7f050046;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f050047;
        public static final int common_google_signin_btn_text_light_focused = 0x7f050048;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f050049;
        public static final int common_google_signin_btn_tint = 0x7f05004a;
        public static final int notification_action_color_filter = 0x7f050095;
        public static final int notification_icon_bg_color = 0x7f050096;
        public static final int notification_material_background_media_default_color = 0x7f050097;
        public static final int primary_text_default_material_dark = 0x7f05009c;
        public static final int ripple_material_light = 0x7f0500a1;
        public static final int secondary_text_default_material_dark = 0x7f0500a2;
        public static final int secondary_text_default_material_light = 0x7f0500a3;
    }

    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 0x7f06005d;
        public static final int compat_button_inset_vertical_material = 0x7f06005e;
        public static final int compat_button_padding_horizontal_material = 0x7f06005f;
        public static final int compat_button_padding_vertical_material = 0x7f060060;
        public static final int compat_control_corner_material = 0x7f060061;
        public static final int notification_action_icon_size = 0x7f060114;
        public static final int notification_action_text_size = 0x7f060115;
        public static final int notification_big_circle_margin = 0x7f060116;
        public static final int notification_content_margin_start = 0x7f060117;
        public static final int notification_large_icon_height = 0x7f060118;
        public static final int notification_large_icon_width = 0x7f060119;
        public static final int notification_main_column_padding_top = 0x7f06011a;
        public static final int notification_media_narrow_margin = 0x7f06011b;
        public static final int notification_right_icon_size = 0x7f06011c;
        public static final int notification_right_side_padding_top = 0x7f06011d;
        public static final int notification_small_icon_background_padding = 0x7f06011e;
        public static final int notification_small_icon_size_as_large = 0x7f06011f;
        public static final int notification_subtext_size = 0x7f060120;
        public static final int notification_top_pad = 0x7f060121;
        public static final int notification_top_pad_large_text = 0x7f060122;
        public static final int uiview_gnb_height = 0x7f06012b;
        public static final int uiview_gnb_left_button_width = 0x7f06012c;
        public static final int uiview_gnb_right_button_width = 0x7f06012d;
    }

    public static final class drawable
    {
        public static final int common_full_open_on_phone = 0x7f070075;
        public static final int common_google_signin_btn_icon_dark = 0x7f070076;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f070077;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f070078;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070079;
        public static final int common_google_signin_btn_icon_disabled = 0x7f07007a;
        public static final int common_google_signin_btn_icon_light = 0x7f07007b;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f07007c;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f07007d;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f07007e;
        public static final int common_google_signin_btn_text_dark = 0x7f07007f;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f070080;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f070081;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070082;
        public static final int common_google_signin_btn_text_disabled = 0x7f070083;
        public static final int common_google_signin_btn_text_light = 0x7f070084;
        public static final int common_google_signin_btn_text_light_focused = 0x7f070085;
        public static final int common_google_signin_btn_text_light_normal = 0x7f070086;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f070087;
        public static final int googleg_disabled_color_18 = 0x7f070089;
        public static final int googleg_standard_color_18 = 0x7f07008a;
        public static final int nm_dialog_background = 0x7f070222;
        public static final int nm_dialog_left_button = 0x7f070223;
        public static final int nm_dialog_right_button = 0x7f070224;
        public static final int nm_network_error_character = 0x7f070249;
        public static final int nm_progress = 0x7f070265;
        public static final int nm_promotion_checkbox = 0x7f070266;
        public static final int nm_promotion_checkbox_checked = 0x7f070267;
        public static final int nm_promotion_checkbox_drawable = 0x7f070268;
        public static final int nm_promotion_close_button = 0x7f070269;
        public static final int nm_promotion_close_button_drawable = 0x7f07026a;
        public static final int nm_promotion_close_button_pressed = 0x7f07026b;
        public static final int nm_promotion_progressbar = 0x7f07026c;
        public static final int nm_promotion_progressbar_1 = 0x7f07026d;
        public static final int nm_promotion_progressbar_2 = 0x7f07026e;
        public static final int nm_promotion_progressbar_3 = 0x7f07026f;
        public static final int nm_promotion_progressbar_4 = 0x7f070270;
        public static final int nm_promotion_title_background = 0x7f070271;
        public static final int notification_action_background = 0x7f070296;
        public static final int notification_bg = 0x7f070297;
        public static final int notification_bg_low = 0x7f070298;
        public static final int notification_bg_low_normal = 0x7f070299;
        public static final int notification_bg_low_pressed = 0x7f07029a;
        public static final int notification_bg_normal = 0x7f07029b;
        public static final int notification_bg_normal_pressed = 0x7f07029c;
        public static final int notification_icon_background = 0x7f07029d;
        public static final int notification_template_icon_bg = 0x7f07029e;
        public static final int notification_template_icon_low_bg = 0x7f07029f;
        public static final int notification_tile_bg = 0x7f0702a0;
        public static final int notify_panel_notification_icon_bg = 0x7f0702a1;
    }

    public static final class id
    {
        public static final int action0 = 0x7f080006;
        public static final int action_container = 0x7f08000e;
        public static final int action_divider = 0x7f080010;
        public static final int action_image = 0x7f080011;
        public static final int action_text = 0x7f080017;
        public static final int actions = 0x7f080018;
        public static final int adjust_height = 0x7f08001b;
        public static final int adjust_width = 0x7f08001c;
        public static final int async = 0x7f080022;
        public static final int auto = 0x7f080023;
        public static final int blocking = 0x7f080026;
        public static final int cancel_action = 0x7f08002c;
        public static final int chronometer = 0x7f080032;
        public static final int dark = 0x7f080046;
        public static final int dialog_left_button = 0x7f08004a;
        public static final int dialog_message_text = 0x7f08004b;
        public static final int dialog_right_button = 0x7f08004c;
        public static final int end_padder = 0x7f080052;
        public static final int forever = 0x7f080058;
        public static final int icon = 0x7f08005b;
        public static final int icon_group = 0x7f08005c;
        public static final int icon_only = 0x7f08005d;
        public static final int info = 0x7f080060;
        public static final int italic = 0x7f080062;
        public static final int light = 0x7f080194;
        public static final int line1 = 0x7f080195;
        public static final int line3 = 0x7f080196;
        public static final int media_actions = 0x7f0801a3;
        public static final int nm_promotion_bottom_layout = 0x7f080225;
        public static final int nm_promotion_checkbox = 0x7f080226;
        public static final int nm_promotion_closebutton = 0x7f080227;
        public static final int nm_promotion_error_layout = 0x7f080228;
        public static final int nm_promotion_framelayout = 0x7f080229;
        public static final int nm_promotion_imageview_layout = 0x7f08022a;
        public static final int nm_promotion_layout = 0x7f08022b;
        public static final int nm_promotion_link_webview_framelayout = 0x7f08022c;
        public static final int nm_promotion_loading = 0x7f08022d;
        public static final int nm_promotion_scrollview = 0x7f08022e;
        public static final int nm_promotion_textview = 0x7f08022f;
        public static final int nm_push_content = 0x7f08024a;
        public static final int nm_push_content_image = 0x7f08024b;
        public static final int nm_push_content_layout = 0x7f08024c;
        public static final int nm_push_custom_notification = 0x7f08024d;
        public static final int nm_push_icon_image = 0x7f08024e;
        public static final int nm_push_time = 0x7f08024f;
        public static final int nm_push_title = 0x7f080250;
        public static final int none = 0x7f080271;
        public static final int normal = 0x7f080272;
        public static final int notification_background = 0x7f080274;
        public static final int notification_main_column = 0x7f080275;
        public static final int notification_main_column_container = 0x7f080276;
        public static final int right_icon = 0x7f080285;
        public static final int right_side = 0x7f080286;
        public static final int standard = 0x7f0802a1;
        public static final int status_bar_latest_event_content = 0x7f0802a4;
        public static final int tag_transition_group = 0x7f0802a8;
        public static final int text = 0x7f0802a9;
        public static final int text2 = 0x7f0802aa;
        public static final int time = 0x7f0802ad;
        public static final int title = 0x7f0802af;
        public static final int wide = 0x7f0802b8;
    }

    public static final class integer
    {
        public static final int cancel_button_image_alpha = 0x7f090002;
        public static final int google_play_services_version = 0x7f090004;
        public static final int status_bar_notification_info_maxnum = 0x7f09001b;
    }

    public static final class layout
    {
        public static final int nm_confirm_dialog_no_titlebar = 0x7f0a0123;
        public static final int nm_network_error = 0x7f0a012e;
        public static final int nm_promotion_view = 0x7f0a0134;
        public static final int nm_push_custom_notification_folded_view = 0x7f0a0135;
        public static final int nm_push_custom_notification_unfolded_image_view = 0x7f0a0136;
        public static final int nm_push_custom_notification_unfolded_text_view = 0x7f0a0137;
        public static final int notification_action = 0x7f0a013a;
        public static final int notification_action_tombstone = 0x7f0a013b;
        public static final int notification_media_action = 0x7f0a013c;
        public static final int notification_media_cancel_action = 0x7f0a013d;
        public static final int notification_template_big_media = 0x7f0a013e;
        public static final int notification_template_big_media_custom = 0x7f0a013f;
        public static final int notification_template_big_media_narrow = 0x7f0a0140;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0141;
        public static final int notification_template_custom_big = 0x7f0a0142;
        public static final int notification_template_icon_group = 0x7f0a0143;
        public static final int notification_template_lines_media = 0x7f0a0144;
        public static final int notification_template_media = 0x7f0a0145;
        public static final int notification_template_media_custom = 0x7f0a0146;
        public static final int notification_template_part_chronometer = 0x7f0a0147;
        public static final int notification_template_part_time = 0x7f0a0148;
    }

    public static final class string
    {
        public static final int app_name = 0x7f0e0024;
        public static final int common_google_play_services_enable_button = 0x7f0e003d;
        public static final int common_google_play_services_enable_text = 0x7f0e003e;
        public static final int common_google_play_services_enable_title = 0x7f0e003f;
        public static final int common_google_play_services_install_button = 0x7f0e0040;
        public static final int common_google_play_services_install_text = 0x7f0e0041;
        public static final int common_google_play_services_install_title = 0x7f0e0042;
        public static final int common_google_play_services_notification_ticker = 0x7f0e0044;
        public static final int common_google_play_services_unknown_issue = 0x7f0e0045;
        public static final int common_google_play_services_unsupported_text = 0x7f0e0046;
        public static final int common_google_play_services_update_button = 0x7f0e0047;
        public static final int common_google_play_services_update_text = 0x7f0e0048;
        public static final int common_google_play_services_update_title = 0x7f0e0049;
        public static final int common_google_play_services_updating_text = 0x7f0e004a;
        public static final int common_google_play_services_wear_update_text = 0x7f0e004b;
        public static final int common_open_on_phone = 0x7f0e004c;
        public static final int common_signin_button_text = 0x7f0e004d;
        public static final int common_signin_button_text_long = 0x7f0e004e;
        public static final int nm_account_permission_denied = 0x7f0e0213;
        public static final int nm_account_permission_rationale = 0x7f0e0214;
        public static final int nm_failed_to_purchase = 0x7f0e0223;
        public static final int nm_iap_deeplink_failed_to_purchase = 0x7f0e0229;
        public static final int nm_iap_deeplink_ok = 0x7f0e022a;
        public static final int nm_iap_deeplink_purchase_amount_limit = 0x7f0e022b;
        public static final int nm_iap_deeplink_purchase_inspection = 0x7f0e022c;
        public static final int nm_iap_deeplink_purchase_max_number = 0x7f0e022d;
        public static final int nm_iap_deeplink_purchase_max_number_purchase = 0x7f0e022e;
        public static final int nm_iap_deeplink_purchase_not_receive = 0x7f0e022f;
        public static final int nm_iap_deeplink_purchase_unavailable_time = 0x7f0e0230;
        public static final int nm_promotion_not_show_today = 0x7f0e0234;
        public static final int nm_promotion_unexpected_error = 0x7f0e0235;
        public static final int nm_uiview_download_game_cancle = 0x7f0e023e;
        public static final int nm_uiview_download_game_confirm = 0x7f0e023f;
        public static final int nm_uiview_download_game_desc = 0x7f0e0240;
        public static final int nm_uiview_network_error = 0x7f0e0241;
        public static final int nm_uiview_ok = 0x7f0e0242;
        public static final int nm_uiview_start_game_cancle = 0x7f0e0243;
        public static final int nm_uiview_start_game_confirm = 0x7f0e0244;
        public static final int nm_uiview_start_game_desc = 0x7f0e0245;
        public static final int nm_uiview_upload_extension_error = 0x7f0e0246;
        public static final int nm_uiview_upload_size_error = 0x7f0e0247;
        public static final int push_close = 0x7f0e024b;
        public static final int push_run = 0x7f0e024d;
        public static final int status_bar_notification_info_overflow = 0x7f0e0261;
    }

    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 0x7f0f0108;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0109;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f010a;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f010b;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f010c;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f010d;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f010e;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f010f;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0110;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f0111;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0179;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f017a;
    }

    public static final class styleable
    {
        public static final int[] FontFamily = {0x7f03008c, 0x7f03008d, 0x7f03008e, 0x7f03008f, 0x7f030090, 0x7f030091};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x7f03008a, 0x7f030092, 0x7f030093};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] LoadingImageView = {0x7f03004c, 0x7f03009e, 0x7f03009f};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {0x7f03003f, 0x7f03005b, 0x7f0300d5};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
