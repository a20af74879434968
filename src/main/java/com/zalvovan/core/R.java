package com.zalvovan.core;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903178, 2130903186, 2130903187};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] LoadingImageView = new int[]{2130903116, 2130903198, 2130903199};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130903103, 2130903131, 2130903253};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689736;
        public static final int TextAppearance_Compat_Notification_Info = 2131689737;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689738;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689739;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689740;
        public static final int TextAppearance_Compat_Notification_Media = 2131689741;
        public static final int TextAppearance_Compat_Notification_Time = 2131689742;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689743;
        public static final int TextAppearance_Compat_Notification_Title = 2131689744;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689745;
        public static final int Widget_Compat_NotificationActionContainer = 2131689849;
        public static final int Widget_Compat_NotificationActionText = 2131689850;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131623997;
        public static final int common_google_play_services_enable_text = 2131623998;
        public static final int common_google_play_services_enable_title = 2131623999;
        public static final int common_google_play_services_install_button = 2131624000;
        public static final int common_google_play_services_install_text = 2131624001;
        public static final int common_google_play_services_install_title = 2131624002;
        public static final int common_google_play_services_notification_channel_name = 2131624003;
        public static final int common_google_play_services_notification_ticker = 2131624004;
        public static final int common_google_play_services_unknown_issue = 2131624005;
        public static final int common_google_play_services_unsupported_text = 2131624006;
        public static final int common_google_play_services_update_button = 2131624007;
        public static final int common_google_play_services_update_text = 2131624008;
        public static final int common_google_play_services_update_title = 2131624009;
        public static final int common_google_play_services_updating_text = 2131624010;
        public static final int common_google_play_services_wear_update_text = 2131624011;
        public static final int common_open_on_phone = 2131624012;
        public static final int common_signin_button_text = 2131624013;
        public static final int common_signin_button_text_long = 2131624014;
        public static final int fcm_fallback_notification_channel_label = 2131624018;
        public static final int nm_account_permission_denied = 2131624467;
        public static final int nm_account_permission_rationale = 2131624468;
        public static final int nm_failed_to_purchase = 2131624483;
        public static final int nm_promotion_not_show_today = 2131624500;
        public static final int nm_promotion_unexpected_error = 2131624501;
        public static final int nm_uiview_download_game_cancle = 2131624510;
        public static final int nm_uiview_download_game_confirm = 2131624511;
        public static final int nm_uiview_download_game_desc = 2131624512;
        public static final int nm_uiview_network_error = 2131624513;
        public static final int nm_uiview_ok = 2131624514;
        public static final int nm_uiview_start_game_cancle = 2131624515;
        public static final int nm_uiview_start_game_confirm = 2131624516;
        public static final int nm_uiview_start_game_desc = 2131624517;
        public static final int nm_uiview_upload_extension_error = 2131624518;
        public static final int nm_uiview_upload_size_error = 2131624519;
        public static final int push_close = 2131624523;
        public static final int push_run = 2131624525;
        public static final int status_bar_notification_info_overflow = 2131624545;
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131362083;
        public static final int nm_network_error = 2131362094;
        public static final int nm_promotion_view = 2131362100;
        public static final int nm_push_custom_notification_folded_view = 2131362101;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131362102;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131362103;
        public static final int notification_action = 2131362106;
        public static final int notification_action_tombstone = 2131362107;
        public static final int notification_media_action = 2131362108;
        public static final int notification_media_cancel_action = 2131362109;
        public static final int notification_template_big_media = 2131362110;
        public static final int notification_template_big_media_custom = 2131362111;
        public static final int notification_template_big_media_narrow = 2131362112;
        public static final int notification_template_big_media_narrow_custom = 2131362113;
        public static final int notification_template_custom_big = 2131362114;
        public static final int notification_template_icon_group = 2131362115;
        public static final int notification_template_lines_media = 2131362116;
        public static final int notification_template_media = 2131362117;
        public static final int notification_template_media_custom = 2131362118;
        public static final int notification_template_part_chronometer = 2131362119;
        public static final int notification_template_part_time = 2131362120;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int google_play_services_version = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296283;
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int async = 2131230754;
        public static final int auto = 2131230755;
        public static final int blocking = 2131230758;
        public static final int cancel_action = 2131230764;
        public static final int chronometer = 2131230770;
        public static final int dark = 2131230790;
        public static final int dialog_left_button = 2131230794;
        public static final int dialog_message_text = 2131230795;
        public static final int dialog_right_button = 2131230796;
        public static final int end_padder = 2131230802;
        public static final int forever = 2131230808;
        public static final int icon = 2131230811;
        public static final int icon_group = 2131230812;
        public static final int icon_only = 2131230813;
        public static final int info = 2131230816;
        public static final int italic = 2131230818;
        public static final int light = 2131231124;
        public static final int line1 = 2131231125;
        public static final int line3 = 2131231126;
        public static final int media_actions = 2131231139;
        public static final int nm_promotion_bottom_layout = 2131231269;
        public static final int nm_promotion_checkbox = 2131231270;
        public static final int nm_promotion_closebutton = 2131231271;
        public static final int nm_promotion_error_layout = 2131231272;
        public static final int nm_promotion_framelayout = 2131231273;
        public static final int nm_promotion_imageview_layout = 2131231274;
        public static final int nm_promotion_layout = 2131231275;
        public static final int nm_promotion_link_webview_framelayout = 2131231276;
        public static final int nm_promotion_loading = 2131231277;
        public static final int nm_promotion_scrollview = 2131231278;
        public static final int nm_promotion_textview = 2131231279;
        public static final int nm_push_content = 2131231306;
        public static final int nm_push_content_image = 2131231307;
        public static final int nm_push_content_layout = 2131231308;
        public static final int nm_push_custom_notification = 2131231309;
        public static final int nm_push_icon_image = 2131231310;
        public static final int nm_push_time = 2131231311;
        public static final int nm_push_title = 2131231312;
        public static final int none = 2131231345;
        public static final int normal = 2131231346;
        public static final int notification_background = 2131231348;
        public static final int notification_main_column = 2131231349;
        public static final int notification_main_column_container = 2131231350;
        public static final int right_icon = 2131231365;
        public static final int right_side = 2131231366;
        public static final int standard = 2131231393;
        public static final int status_bar_latest_event_content = 2131231396;
        public static final int tag_transition_group = 2131231400;
        public static final int text = 2131231401;
        public static final int text2 = 2131231402;
        public static final int time = 2131231405;
        public static final int title = 2131231407;
        public static final int wide = 2131231416;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165301;
        public static final int common_google_signin_btn_icon_dark = 2131165302;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165303;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165304;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165305;
        public static final int common_google_signin_btn_icon_disabled = 2131165306;
        public static final int common_google_signin_btn_icon_light = 2131165307;
        public static final int common_google_signin_btn_icon_light_focused = 2131165308;
        public static final int common_google_signin_btn_icon_light_normal = 2131165309;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165310;
        public static final int common_google_signin_btn_text_dark = 2131165311;
        public static final int common_google_signin_btn_text_dark_focused = 2131165312;
        public static final int common_google_signin_btn_text_dark_normal = 2131165313;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165314;
        public static final int common_google_signin_btn_text_disabled = 2131165315;
        public static final int common_google_signin_btn_text_light = 2131165316;
        public static final int common_google_signin_btn_text_light_focused = 2131165317;
        public static final int common_google_signin_btn_text_light_normal = 2131165318;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165319;
        public static final int googleg_disabled_color_18 = 2131165321;
        public static final int googleg_standard_color_18 = 2131165322;
        public static final int nm_dialog_background = 2131165730;
        public static final int nm_dialog_left_button = 2131165731;
        public static final int nm_dialog_right_button = 2131165732;
        public static final int nm_network_error_character = 2131165769;
        public static final int nm_progress = 2131165797;
        public static final int nm_promotion_checkbox = 2131165798;
        public static final int nm_promotion_checkbox_checked = 2131165799;
        public static final int nm_promotion_checkbox_drawable = 2131165800;
        public static final int nm_promotion_close_button = 2131165801;
        public static final int nm_promotion_close_button_drawable = 2131165802;
        public static final int nm_promotion_close_button_pressed = 2131165803;
        public static final int nm_promotion_progressbar = 2131165804;
        public static final int nm_promotion_progressbar_1 = 2131165805;
        public static final int nm_promotion_progressbar_2 = 2131165806;
        public static final int nm_promotion_progressbar_3 = 2131165807;
        public static final int nm_promotion_progressbar_4 = 2131165808;
        public static final int nm_promotion_title_background = 2131165809;
        public static final int notification_action_background = 2131165846;
        public static final int notification_bg = 2131165847;
        public static final int notification_bg_low = 2131165848;
        public static final int notification_bg_low_normal = 2131165849;
        public static final int notification_bg_low_pressed = 2131165850;
        public static final int notification_bg_normal = 2131165851;
        public static final int notification_bg_normal_pressed = 2131165852;
        public static final int notification_icon_background = 2131165853;
        public static final int notification_template_icon_bg = 2131165854;
        public static final int notification_template_icon_low_bg = 2131165855;
        public static final int notification_tile_bg = 2131165856;
        public static final int notify_panel_notification_icon_bg = 2131165857;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099741;
        public static final int compat_button_inset_vertical_material = 2131099742;
        public static final int compat_button_padding_horizontal_material = 2131099743;
        public static final int compat_button_padding_vertical_material = 2131099744;
        public static final int compat_control_corner_material = 2131099745;
        public static final int notification_action_icon_size = 2131099924;
        public static final int notification_action_text_size = 2131099925;
        public static final int notification_big_circle_margin = 2131099926;
        public static final int notification_content_margin_start = 2131099927;
        public static final int notification_large_icon_height = 2131099928;
        public static final int notification_large_icon_width = 2131099929;
        public static final int notification_main_column_padding_top = 2131099930;
        public static final int notification_media_narrow_margin = 2131099931;
        public static final int notification_right_icon_size = 2131099932;
        public static final int notification_right_side_padding_top = 2131099933;
        public static final int notification_small_icon_background_padding = 2131099934;
        public static final int notification_small_icon_size_as_large = 2131099935;
        public static final int notification_subtext_size = 2131099936;
        public static final int notification_top_pad = 2131099937;
        public static final int notification_top_pad_large_text = 2131099938;
        public static final int uiview_gnb_height = 2131099947;
        public static final int uiview_gnb_left_button_width = 2131099948;
        public static final int uiview_gnb_right_button_width = 2131099949;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034176;
        public static final int common_google_signin_btn_text_dark_default = 2131034177;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034178;
        public static final int common_google_signin_btn_text_dark_focused = 2131034179;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034180;
        public static final int common_google_signin_btn_text_light = 2131034181;
        public static final int common_google_signin_btn_text_light_default = 2131034182;
        public static final int common_google_signin_btn_text_light_disabled = 2131034183;
        public static final int common_google_signin_btn_text_light_focused = 2131034184;
        public static final int common_google_signin_btn_text_light_pressed = 2131034185;
        public static final int common_google_signin_btn_tint = 2131034186;
        public static final int notification_action_color_filter = 2131034261;
        public static final int notification_icon_bg_color = 2131034262;
        public static final int notification_material_background_media_default_color = 2131034263;
        public static final int primary_text_default_material_dark = 2131034268;
        public static final int ripple_material_light = 2131034273;
        public static final int secondary_text_default_material_dark = 2131034274;
        public static final int secondary_text_default_material_light = 2131034275;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class attr {
        public static final int buttonSize = 2130903103;
        public static final int circleCrop = 2130903116;
        public static final int colorScheme = 2130903131;
        public static final int font = 2130903178;
        public static final int fontProviderAuthority = 2130903180;
        public static final int fontProviderCerts = 2130903181;
        public static final int fontProviderFetchStrategy = 2130903182;
        public static final int fontProviderFetchTimeout = 2130903183;
        public static final int fontProviderPackage = 2130903184;
        public static final int fontProviderQuery = 2130903185;
        public static final int fontStyle = 2130903186;
        public static final int fontWeight = 2130903187;
        public static final int imageAspectRatio = 2130903198;
        public static final int imageAspectRatioAdjust = 2130903199;
        public static final int scopeUris = 2130903253;
    }
}
