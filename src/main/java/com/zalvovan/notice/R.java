package com.zalvovan.notice;

public final class R {
    public static final class styleable {
        public static final int[] LoadingImageView = {
                R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {
                R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131623997;
        public static final int common_google_play_services_enable_text = 2131623998;
        public static final int common_google_play_services_enable_title = 2131623999;
        public static final int common_google_play_services_install_button = 2131624000;
        public static final int common_google_play_services_install_title = 2131624002;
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

        public static final int nm_account_permission_denied = 2131624467;
        public static final int nm_account_permission_rationale = 2131624468;

        public static final int nm_failed_to_purchase = 2131624483;

        /**
         * 공지 관련 문구
         */
        public static final int nm_notice_confirm = 2131624497;
        public static final int nm_notice_not_show_today = 2131624498;
        public static final int nm_notice_unexpected_error = 2131624499;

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

        /**
         * Push Notification 관련 문구
         */
        public static final int push_close = 2131624523;
        public static final int push_run = 2131624525;
    }

    public static final class layout {
        /**
         * Dialog
         */
        public static final int nm_confirm_dialog_no_titlebar = 2131362083;

        /**
         * Network Error
         */
        public static final int nm_network_error = 2131362094;

        /**
         * Notice
         */
        public static final int nm_notice_dimmed_view = 2131362095;
        public static final int nm_notice_view = 2131362096;

        /**
         * Promotion
         */
        public static final int nm_promotion_view = 2131362100;

        /**
         * Push Notification Custom Layout
         */
        public static final int nm_push_custom_notification_folded_view = 2131362101;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131362102;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131362103;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296260;
    }

    public static final class id {
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int auto = 2131230755;
        public static final int dark = 2131230790;

        /**
         * Dialog
         */
        public static final int dialog_left_button = 2131230794;
        public static final int dialog_message_text = 2131230795;
        public static final int dialog_right_button = 2131230796;

        public static final int icon_only = 2131230813;
        public static final int light = 2131231124;

        /**
         * Notice
         */
        public static final int nm_notice_backpressed = 2131231249;
        public static final int nm_notice_browser = 2131231250;
        public static final int nm_notice_checkbox = 2131231251;
        public static final int nm_notice_close = 2131231252;
        public static final int nm_notice_controller = 2131231253;
        public static final int nm_notice_dimmed_stroke_view = 2131231254;
        public static final int nm_notice_error_layout = 2131231255;
        public static final int nm_notice_floating_back = 2131231256;
        public static final int nm_notice_forward = 2131231257;
        public static final int nm_notice_frame = 2131231258;
        public static final int nm_notice_not_show_today = 2131231259;
        public static final int nm_notice_progressbar = 2131231260;
        public static final int nm_notice_refresh = 2131231261;
        public static final int nm_notice_share = 2131231262;
        public static final int nm_notice_stop = 2131231263;
        public static final int nm_notice_textview = 2131231264;
        public static final int nm_notice_title = 2131231265;
        public static final int nm_notice_title_stroke_view = 2131231266;
        public static final int nm_notice_titlebar = 2131231267;
        public static final int nm_notice_webview = 2131231268;

        /**
         * Promotion
         */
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

        /**
         * Push Notification Custom Layout
         */
        public static final int nm_push_content = 2131231306;
        public static final int nm_push_content_image = 2131231307;
        public static final int nm_push_content_layout = 2131231308;
        public static final int nm_push_custom_notification = 2131231309;
        public static final int nm_push_icon_image = 2131231310;
        public static final int nm_push_time = 2131231311;
        public static final int nm_push_title = 2131231312;

        public static final int none = 2131231345;
        public static final int standard = 2131231393;
        public static final int wide = 2131231416;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165301;
        public static final int common_google_signin_btn_icon_dark = 2131165302;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165303;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165304;
        public static final int common_google_signin_btn_icon_light = 2131165307;
        public static final int common_google_signin_btn_icon_light_focused = 2131165308;
        public static final int common_google_signin_btn_icon_light_normal = 2131165309;
        public static final int common_google_signin_btn_text_dark = 2131165311;
        public static final int common_google_signin_btn_text_dark_focused = 2131165312;
        public static final int common_google_signin_btn_text_dark_normal = 2131165313;
        public static final int common_google_signin_btn_text_light = 2131165316;
        public static final int common_google_signin_btn_text_light_focused = 2131165317;
        public static final int common_google_signin_btn_text_light_normal = 2131165318;

        /**
         * Dialog
         */
        public static final int nm_dialog_background = 2131165730;
        public static final int nm_dialog_left_button = 2131165731;
        public static final int nm_dialog_right_button = 2131165732;

        /**
         * Network Error
         */
        public static final int nm_network_error_character = 2131165769;

        /**
         * Notice
         */
        public static final int nm_notice_back_button = 2131165770;
        public static final int nm_notice_back_button_disabled = 2131165771;
        public static final int nm_notice_back_button_drawable = 2131165772;
        public static final int nm_notice_back_button_enabled = 2131165773;
        public static final int nm_notice_browser_button_disabled = 2131165774;
        public static final int nm_notice_browser_button_drawable = 2131165775;
        public static final int nm_notice_browser_button_enabled = 2131165776;
        public static final int nm_notice_checkbox = 2131165777;
        public static final int nm_notice_checkbox_checked = 2131165778;
        public static final int nm_notice_checkbox_drawable = 2131165779;
        public static final int nm_notice_close_button = 2131165780;
        public static final int nm_notice_dimmed_back_button = 2131165781;
        public static final int nm_notice_do_not_show_today = 2131165782;
        public static final int nm_notice_forward_button_disabled = 2131165783;
        public static final int nm_notice_forward_button_drawable = 2131165784;
        public static final int nm_notice_forward_button_enabled = 2131165785;
        public static final int nm_notice_progressbar = 2131165786;
        public static final int nm_notice_refresh_button_disabled = 2131165787;
        public static final int nm_notice_refresh_button_drawable = 2131165788;
        public static final int nm_notice_refresh_button_enabled = 2131165789;
        public static final int nm_notice_round_rect = 2131165790;
        public static final int nm_notice_share_button_disabled = 2131165791;
        public static final int nm_notice_share_button_drawable = 2131165792;
        public static final int nm_notice_share_button_enabled = 2131165793;
        public static final int nm_notice_stop_button_disabled = 2131165794;
        public static final int nm_notice_stop_button_drawable = 2131165795;
        public static final int nm_notice_stop_button_enabled = 2131165796;

        public static final int nm_progress = 2131165797;

        /**
         * Promotion
         */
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
    }

    public static final class dimen {
        public static final int nm_notice_controller_height = 2131099908;
        public static final int nm_notice_dimmed_gnb_button_height = 2131099909;
        public static final int nm_notice_dimmed_gnb_button_width = 2131099910;
        public static final int nm_notice_dimmed_gnb_height = 2131099911;
        public static final int nm_notice_gnb_button_height = 2131099912;
        public static final int nm_notice_gnb_button_width = 2131099913;
        public static final int nm_notice_gnb_height = 2131099914;
        public static final int nm_notice_progressbar_height = 2131099915;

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
    }

    public static final class attr {
        public static final int buttonSize = 2130903103;
        public static final int circleCrop = 2130903116;
        public static final int colorScheme = 2130903131;
        public static final int imageAspectRatio = 2130903198;
        public static final int imageAspectRatioAdjust = 2130903199;
        public static final int scopeUris = 2130903253;
    }
}
