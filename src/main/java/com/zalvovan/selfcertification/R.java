package com.zalvovan.selfcertification;

public final class R {
   public static final class attr {
      public static final int buttonSize = 2130903103;
      public static final int circleCrop = 2130903116;
      public static final int colorScheme = 2130903131;
      public static final int imageAspectRatio = 2130903198;
      public static final int imageAspectRatioAdjust = 2130903199;
      public static final int scopeUris = 2130903253;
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

   public static final class dimen {
      public static final int nm_selfcert_gnb_button_height = 2131099921;
      public static final int nm_selfcert_gnb_button_width = 2131099922;
      public static final int nm_selfcert_gnb_height = 2131099923;
      public static final int uiview_gnb_height = 2131099947;
      public static final int uiview_gnb_left_button_width = 2131099948;
      public static final int uiview_gnb_right_button_width = 2131099949;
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
      public static final int nm_selfcert_back_button = 2131165838;
      public static final int nm_selfcert_close_button = 2131165839;
   }

   public static final class id {
      public static final int adjust_height = 2131230747;
      public static final int adjust_width = 2131230748;
      public static final int auto = 2131230755;
      public static final int dark = 2131230790;
      public static final int dialog_left_button = 2131230794;
      public static final int dialog_message_text = 2131230795;
      public static final int dialog_right_button = 2131230796;
      public static final int icon_only = 2131230813;
      public static final int light = 2131231124;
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
      public static final int nm_selfcert_stroke_view = 2131231313;
      public static final int nm_selfcert_view_close = 2131231314;
      public static final int nm_selfcert_view_error_layout = 2131231315;
      public static final int nm_selfcert_view_progressbar = 2131231316;
      public static final int nm_selfcert_view_title = 2131231317;
      public static final int nm_selfcert_view_webview = 2131231318;
      public static final int none = 2131231345;
      public static final int standard = 2131231393;
      public static final int wide = 2131231416;
   }

   public static final class integer {
      public static final int google_play_services_version = 2131296260;
   }

   public static final class layout {
      public static final int nm_confirm_dialog_no_titlebar = 2131362083;
      public static final int nm_network_error = 2131362094;
      public static final int nm_promotion_view = 2131362100;
      public static final int nm_push_custom_notification_folded_view = 2131362101;
      public static final int nm_push_custom_notification_unfolded_image_view = 2131362102;
      public static final int nm_push_custom_notification_unfolded_text_view = 2131362103;
      public static final int nm_selfcert_view = 2131362104;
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
      public static final int push_close = 2131624523;
      public static final int push_run = 2131624525;
   }

   public static final class styleable {
      public static final int[] LoadingImageView = new int[]{2130903116, 2130903198, 2130903199};
      public static final int LoadingImageView_circleCrop = 0;
      public static final int LoadingImageView_imageAspectRatio = 1;
      public static final int LoadingImageView_imageAspectRatioAdjust = 2;
      public static final int[] SignInButton = new int[]{2130903103, 2130903131, 2130903253};
      public static final int SignInButton_buttonSize = 0;
      public static final int SignInButton_colorScheme = 1;
      public static final int SignInButton_scopeUris = 2;
   }
}
